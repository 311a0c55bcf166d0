/*
 * Shows a BufferedImage on a canvas inside a scroll pane and paints each InterestArea over it as a
 * named ellipse or rectangle. While an external toggle button is selected, the user can drag out a
 * new rectangle. Press records the start corner, and drag updates the current corner and repaints
 * a dashed preview. Release builds an InterestArea from the two corners and deselects the button;
 * when the area's raw width and height are positive, it opens an AreaDeInteresse for it and adds
 * it to the list. The editor given through setEdc, when set, refreshes its combo box whenever the
 * list changes.
 */
package gui;

import data.InterestArea;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class ScrollImagePanel extends JPanel {

	private JPanel canvas;
	private JScrollPane scroll;
	private BufferedImage image;
	
	public BufferedImage getImage() {
		return image;
	}
	/**
	 * Formats the optional area label to six decimals, so 2.5 becomes "2.500000".
	 */
	private DecimalFormat df = new DecimalFormat("0.000000");
	private List<InterestArea> areas;

	private JToggleButton	botao;
	private EditorDeConfiguracao edc;
	
	/**
	 * startx/starty hold the press corner, currentx/currenty the latest drag corner for the
	 * preview, and stopx/stopy the release corner; all are zeroed after a release.
	 */
	private int startx, starty;
	private int stopx, stopy;
	private int currentx, currenty;

	public ScrollImagePanel(BufferedImage img, final JFrame parent, boolean hasButton) {
		this(img, parent, hasButton, 0);
	}
	
	/**
	 * Refreshing the editor's combo box as well keeps its list of areas in step with what the
	 * canvas shows.
	 */
	public void callCanvasRepaint() {
		canvas.repaint();
		if (edc != null) {
			edc.updateComboBoxContent();
		}
	}
	
	public void removeFromAreas(InterestArea ia) {
		areas.remove(ia);
		callCanvasRepaint();
	}

	/**
	 * The x offset centers the text horizontally: a box 100 wide with text 40 wide gives x = xi +
	 * 30.
	 */
	public void drawCenteredString(Graphics2D g, String text, int xi, int yi, int width, int height, Font font) {
		FontMetrics metrics = g.getFontMetrics(font);
		// Determine the X coordinate for the text
		int x = xi + (width - metrics.stringWidth(text)) / 2;
		// Determine the Y coordinate for the text (note we add the ascent, as
		// in java 2d 0 is top of the screen)
		int y = yi + ((height - metrics.getHeight()) / 2) + metrics.getAscent();
		// Set the font
		g.setFont(font);
		// Draw the String
		g.drawString(text, x, y);
	}

	/**
	 * A positive area adds a white label with its value in cm²; the three-argument constructor
	 * passes 0, so no label appears.
	 */
	public ScrollImagePanel(BufferedImage img, final JFrame parent, boolean hasButton, double area) {

		image = img;
		botao = null;
		areas = new ArrayList<InterestArea>();
		canvas = new JPanel() {
			
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(getImage(), 0, 0, null);

				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				
				// Each area is asked for pixel coordinates by passing the image's width or height,
				// so outlines follow the current image size.
				for (int i = 0; i < areas.size(); i++) {
					InterestArea ia = areas.get(i);
					g2.setColor(ia.getCor());
					
					g2.setStroke(new BasicStroke(1));
					if (ia.isElipsoide()) {
						g2.draw(new Ellipse2D.Double(ia.getX(getImage().getWidth()), ia.getY(getImage().getHeight()),
								ia.getWidth(getImage().getWidth()), ia.getHeight(getImage().getHeight())));
						drawCenteredString(g2, ia.getNome(), ia.getX(getImage().getWidth()), ia.getY(getImage().getHeight()), ia.getWidth(getImage().getWidth()),
								ia.getHeight(getImage().getHeight()), getFont());						
					}
					else {
						g2.drawRect(ia.getX(getImage().getWidth()), ia.getY(getImage().getHeight()),
								ia.getWidth(getImage().getWidth()), ia.getHeight(getImage().getHeight()));
						drawCenteredString(g2, ia.getNome(), ia.getX(getImage().getWidth()), ia.getY(getImage().getHeight()), ia.getWidth(getImage().getWidth()),
								ia.getHeight(getImage().getHeight()), getFont());
					}
				}

				// Dashed selection rectangle while dragging a new area
				if ((botao != null && botao.isSelected()) && (startx != 0 && currentx != 0)) {
					// Zero in startx or currentx counts as no drag in progress, so the preview
					// only shows once a drag event has arrived after a press.
					g2.setColor(Color.DARK_GRAY);
					BasicStroke bs = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 10 }, 0);
					g2.setStroke(bs);
					g2.drawRect(startx, starty, currentx - startx, currenty - starty);
				}

			}
		};

		final ScrollImagePanel reference = this;

		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				if (botao != null && botao.isSelected()) {
					startx = me.getX();
					starty = me.getY();
					stopx = stopy = 0;
					canvas.repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent me) {

				if (botao != null && botao.isSelected()) {
					stopx = me.getX();
					stopy = me.getY();
					// Clearing the current corner hides the dashed preview on the next paint.
					currentx = currenty = 0;
					repaint();
					
					// Deselecting here ends drawing mode, so one selection of the toggle yields at
					// most one new area.
					botao.setSelected(false);
					
					InterestArea ia = new InterestArea();
					ia.setCor(Color.red);
					ia.setPercentual(false);					
					// Width and height are release minus press: a press at (10,20) and release at
					// (60,50) gives a 50x30 rectangle at (10,20).
					ia.setRetangulo(startx, starty, stopx-startx, stopy-starty,
							getImage().getWidth(), getImage().getHeight());
					
					// Zeroing the corners lets the preview check above treat the canvas as idle
					// again.
					stopx = stopy = startx = starty = 0;
					
					if (ia.getRawHeigth() > 0 && ia.getRawWidth() > 0) {					
						// reference is passed because this inside the adapter is the listener, not
						// the panel.
						AreaDeInteresse ad = new AreaDeInteresse(ia, reference, true);
						ad.setVisible(true);
						
						areas.add(ia);
						if (edc != null) {
							edc.updateComboBoxContent();
						}
					}
					canvas.repaint();
				}
			}
		});

		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			
			public void mouseDragged(MouseEvent me) {
				if (botao != null && botao.isSelected()) {
					currentx = me.getX();
					currenty = me.getY();
					canvas.repaint();
				}
			}
		});
		
		if (hasButton) {
			JButton fechar = new JButton("Fechar");
			fechar.setIcon(new ImageIcon(getClass().getResource("/gui/img/accept.png")));
			fechar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					parent.dispose(); 
				}
			});
			canvas.add(fechar);
		}
		
		if (area > 0.0) {
				JLabel label = new JLabel("    Área = " + df.format(area) + "cm²");
				label.setForeground(Color.WHITE);
				canvas.add(label);
		}
		
		// Sizing the canvas to the image lets the scroll pane scroll over the whole picture;
		// setImage repeats this and revalidates.
		canvas.setPreferredSize(new Dimension(getImage().getWidth(), getImage().getHeight()));
				
		scroll = new JScrollPane(canvas);
		scroll.getVerticalScrollBar().setUnitIncrement(14);

		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		
	}

	public JToggleButton getBotao() {
		return botao;
	}


	public void setBotao(JToggleButton botao) {
		this.botao = botao;
	}

	public void setImage(BufferedImage img) {
		image = img;
		canvas.setPreferredSize(new Dimension(getImage().getWidth(), getImage().getHeight()));
		canvas.revalidate();

		scroll.repaint();
	}

	/**
	 * Centers the view: a view 1000 wide in a viewport 400 wide gives x = 300.
	 */
	public void centerScrollPane() {
		Rectangle bounds = scroll.getViewport().getViewRect();

		Dimension size = scroll.getViewport().getViewSize();
		int x = (size.width - bounds.width) / 2;
		int y = (size.height - bounds.height) / 2;

		scroll.getViewport().setViewPosition(new Point(x, y));
	}

	public List<InterestArea> getAreas() {
		return areas;
	}

	/**
	 * Replaces the list reference, so later painting and newly drawn areas both use the given
	 * list.
	 */
	public void setAreas(List<InterestArea> areas) {
		this.areas = areas;
	}

	public void setEdc(EditorDeConfiguracao edc) {
		this.edc = edc;
	}
}
