/*
 * Turns a photo into corner settings. A colour interval picks out marker blobs, and each blob that
 * is large enough is filled and has its centroid marked. Exactly four centroids unlock a
 * perspective-cropped preview. Every widget edit is written straight into one shared CornerSetup,
 * and updateComponents pushes that object's values back into the widgets, which fires the same
 * listeners again. The colour interval arrives through updateColorInterval from a
 * DeterminadorIntervaloCor window opened here, and the finished settings leave through the parent
 * callback.
 */
package gui;

import data.ColorInterval;
import data.CornerSetup;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;

/**
 * Main window of the corner setup. As a ColorIntervalCallback it receives the interval picked in
 * the child colour window and stores it in cs.
 */
public class ConfiguradorDeDelimitadores extends javax.swing.JFrame implements ColorIntervalCallback {

    /**
     * Fill colour for accepted blobs. createMask reads it only when a mask is built, so a new
     * colour does not show until the image is refreshed.
     */
    private Color maskColor;
    /**
     * The settings being edited, never null once the constructor returns. Every widget listener
     * writes into it, and this same object is handed to the parent on finish.
     */
    private CornerSetup cs;
    /**
     * Source image. createMask draws on a clone, so this stays unmarked and is what the crop
     * preview and the colour window receive.
     */
    private Mat image;
    /**
     * Scrollable viewer in the lower split pane; createMask replaces its picture with the
     * annotated copy.
     */
    private ScrollImagePanel imgPanel;
    /**
     * Last centroid list that had exactly four points. A mask run with any other count leaves the
     * earlier list in place.
     */
    private List<Point> cantos;
    /**
     * Receiver of the finished CornerSetup. When null, the finish button does nothing and the
     * window stays open.
     */
    private CornerSetupCallback parent;
    
    /**
     * Starts with no prior settings, so the other constructor creates a fresh CornerSetup.
     */
    public ConfiguradorDeDelimitadores(CornerSetupCallback parent, Mat image) {
        this(parent, image, null);
    }
    
    /**
     * initComponents must run first because updateComponents and setMaskColor touch widgets it
     * creates. With a null initial, the widgets keep their built-in defaults and are not synced
     * from the new CornerSetup, so the two can differ until a control is changed. With an initial
     * object, updateComponents copies its values into the widgets, and each change listener writes
     * its value back into cs.
     */
    public ConfiguradorDeDelimitadores(CornerSetupCallback parent, Mat image, CornerSetup initial) {
        initComponents();       
        this.parent = parent;
        this.image = image;
        cs = initial;
        if (cs == null) {
            cs = new CornerSetup();
        }
        else {
            updateComponents();
        }
        // Replaces the cyan swatch set in initComponents with red, so the field and the swatch
        // start out matching.
        setMaskColor(Color.RED);
        
        // The viewer first shows the plain image; fills and markers appear only after the first
        // mask run with an interval set.
        imgPanel = new ScrollImagePanel(ImgUtil.mat2BufferedImage(image), this, false);
        imgPanel.centerScrollPane();
        // The viewer fills the lower part of the fixed vertical split; the upper part holds the
        // mask controls, contour table and toolbar.
        jSplitPane2.setBottomComponent(imgPanel);
        
    }
    
    /**
     * Finds the marker blobs and returns their centroids, also refreshing the contour table and
     * the displayed image. Without a colour interval it returns an empty list and leaves the table
     * and image untouched. Otherwise the in-range pixels form a binary mask and its outer contours
     * are found. Each contour whose area exceeds the minimum-area spinner is listed, filled with
     * the mask colour and marked at its centroid. The points follow contour order, not any spatial
     * order, so callers should rely only on the count.
     */
    public List<Point> createMask() {       
        List<Point> corners = new ArrayList<>();
        if (cs.getColorInterval() != null) {
            DefaultTableModel dtm = (DefaultTableModel) tabela.getModel();
            // Removes the previous run's rows so the table lists only this run's contours.
            dtm.setRowCount(0);
            
            Mat mMask = new Mat();
            // Drawing goes onto a copy so the source stays free of fills and circles for later
            // runs and for the crop.
            Mat img = image.clone();
            // inRange sets a mask pixel to 255 when every channel lies between the two bounds
            // inclusive, and to 0 otherwise. The result is a single-channel image the size of the
            // source.
            Core.inRange(img, cs.getColorInterval().computeLowerBound(), cs.getColorInterval().computeUpperBound(), mMask);
            
            List<MatOfPoint> contours = new ArrayList<>();

            // The list is freshly made, so clearing it changes nothing; findContours fills it.
            contours.clear();
            // RETR_EXTERNAL keeps only outermost contours, so a hole inside a blob is not counted
            // as another blob. CHAIN_APPROX_SIMPLE stores only the end points of straight runs.
            // The hierarchy Mat is discarded.
            Imgproc.findContours(mMask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

            for(int i=0; i<contours.size(); i++) { 
                MatOfPoint mop = contours.get(i); 
                double area = Imgproc.contourArea(mop);
                // The test is strictly greater than, so with the default 1000 a blob of area
                // exactly 1000 is rejected. The index i counts every contour, so table numbers
                // skip rejected ones, for example 1, 3, 4.
                if (area > (int) areaMin.getValue()) {
                    // Row values autobox to Integer and Double, matching the column classes
                    // declared for the table model.
                    dtm.addRow(new Object[] {i + 1, area});
                    // OpenCV orders colour channels BGR, so the Swing colour is passed blue first;
                    // pure red becomes Scalar(0, 0, 255).
                    Imgproc.fillConvexPoly(img, mop, new Scalar(maskColor.getBlue(), maskColor.getGreen(), maskColor.getRed()));

                    // centroid of the contour, marked on the image
                    Moments p = Imgproc.moments(mop);
                    // The centroid is the first moment divided by the area. m00 is the polygon
                    // area, which just passed the area test, so the divisor is positive. For
                    // example, m00 = 1200, m10 = 120000 and m01 = 60000 give x = 100, y = 50. The
                    // int cast truncates, so 100.9 would become 100.
                    int x = (int) (p.get_m10() / p.get_m00());
                    int y = (int) (p.get_m01() / p.get_m00());        
                    // Drawn after the fill, so the black ring of radius 4 sits on top of this
                    // blob's colour.
                    Imgproc.circle(img, new Point(x,y), 4, new Scalar(0,0,0));
                    corners.add(new Point(x,y));
                }            
            }
            // Converts the annotated copy and puts it in the viewer in place of the previous
            // picture.
            imgPanel.setImage(ImgUtil.mat2BufferedImage(img));
        }
        
        return corners;
    }

    /**
     * Builds and lays out every widget with GroupLayout, sets the spinner and slider models and
     * their starting values, and wires each control to its handler. It reads no CornerSetup state,
     * so the constructor has to sync the widgets afterwards.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        areaMin = new JSpinner();
        jPanel2 = new JPanel();
        largura = new JSpinner();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        altura = new JSpinner();
        jPanel3 = new JPanel();
        jLabel4 = new JLabel();
        larguraSubimagem = new JSpinner();
        jLabel5 = new JLabel();
        alturaSubimagem = new JSpinner();
        estimate = new JButton();
        jPanel5 = new JPanel();
        colorPanel1 = new JPanel();
        colorPanel2 = new JPanel();
        jLabel6 = new JLabel();
        jButton1 = new JButton();
        sliderX = new JSlider();
        jLabel7 = new JLabel();
        qx = new JLabel();
        sliderY = new JSlider();
        qy = new JLabel();
        jLabel8 = new JLabel();
        finalizar = new JButton();
        jSeparator1 = new JSeparator();
        jSplitPane2 = new JSplitPane();
        jPanel6 = new JPanel();
        jPanel4 = new JPanel();
        mascara = new JButton();
        jLabel9 = new JLabel();
        colorPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        tabela = new JTable();
        jToolBar1 = new JToolBar();
        recorte = new JButton();
        jSeparator2 = new JToolBar.Separator();
        jButton2 = new JButton();

        // Closing disposes only this window and leaves the rest of the application running.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuração de delimitadores");
        setMinimumSize(new Dimension(790, 597));

        jSplitPane1.setBorder(null);
        // Pins the left settings column at 230 pixels; the zero-size, disabled divider cannot be
        // dragged.
        jSplitPane1.setDividerLocation(230);
        jSplitPane1.setDividerSize(0);
        jSplitPane1.setEnabled(false);

        jLabel1.setText("Área mínima");

        // Minimum blob area: starts at 1000, accepts 1 to 100000 and steps by 50. createMask casts
        // its value to int, so the model must keep Integer values.
        areaMin.setModel(new SpinnerNumberModel(1000, 1, 100000, 50));
        areaMin.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                areaMinStateChanged(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder("Distância entre centros"));

        // Real centre-to-centre width in centimetres. The model holds Doubles, starts at 10.0, has
        // a floor of 0.1 and no upper limit. The listener casts getValue to double, so values
        // placed here must be Doubles.
        largura.setModel(new SpinnerNumberModel(Double.valueOf(10.0), Double.valueOf(0.1d), null, Double.valueOf(0.1d)));
        largura.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                larguraStateChanged(evt);
            }
        });

        jLabel2.setText("Largura (cm)");

        jLabel3.setText("Altura (cm)");

        // Same Double model as the width, for the height between centres.
        altura.setModel(new SpinnerNumberModel(Double.valueOf(10.0), Double.valueOf(0.1d), null, Double.valueOf(0.1d)));
        altura.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                alturaStateChanged(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(largura, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(altura, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(largura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(altura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.setBorder(BorderFactory.createTitledBorder("Dimensão da subimagem"));

        jLabel4.setText("Largura (pixel)");

        // Output subimage width in pixels: 600 by default, 50 to 10000. The listener casts to int,
        // so values must be Integers.
        larguraSubimagem.setModel(new SpinnerNumberModel(600, 50, 10000, 1));
        larguraSubimagem.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                larguraSubimagemStateChanged(evt);
            }
        });

        jLabel5.setText("Altura (pixel)");

        alturaSubimagem.setModel(new SpinnerNumberModel(600, 50, 10000, 1));
        alturaSubimagem.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                alturaSubimagemStateChanged(evt);
            }
        });

        // getResource returns null when an icon is missing from the classpath, and ImageIcon then
        // throws. Every icon path in this method must resolve for the window to open.
        estimate.setIcon(new ImageIcon(getClass().getResource("/gui/img/sum.png"))); // NOI18N
        estimate.setText("Estimar dimensão");
        estimate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                estimateActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(estimate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(larguraSubimagem, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                    .addGroup(Alignment.LEADING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(alturaSubimagem, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(larguraSubimagem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(alturaSubimagem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(estimate)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel5.setBorder(BorderFactory.createTitledBorder("Intervalo de cores"));

        // colorPanel1 and colorPanel2 show the lower and upper bounds of the colour interval;
        // clicking either one opens the interval chooser.
        colorPanel1.setBorder(BorderFactory.createEtchedBorder());
        colorPanel1.setToolTipText("Clique para alterar");
        colorPanel1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        colorPanel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                colorPanel1MouseClicked(evt);
            }
        });

        GroupLayout colorPanel1Layout = new GroupLayout(colorPanel1);
        colorPanel1.setLayout(colorPanel1Layout);
        colorPanel1Layout.setHorizontalGroup(colorPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 40, Short.MAX_VALUE)
        );
        colorPanel1Layout.setVerticalGroup(colorPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        colorPanel2.setBorder(BorderFactory.createEtchedBorder());
        colorPanel2.setToolTipText("Clique para alterar");
        colorPanel2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        colorPanel2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                colorPanel2MouseClicked(evt);
            }
        });

        GroupLayout colorPanel2Layout = new GroupLayout(colorPanel2);
        colorPanel2.setLayout(colorPanel2Layout);
        colorPanel2Layout.setHorizontalGroup(colorPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 40, Short.MAX_VALUE)
        );
        colorPanel2Layout.setVerticalGroup(colorPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("-");

        jButton1.setIcon(new ImageIcon(getClass().getResource("/gui/img/color_swatch.png"))); // NOI18N
        jButton1.setText("Selecionar intervalo...");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addComponent(colorPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(colorPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(28, 28, 28))
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(colorPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(colorPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButton1)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // JSlider defaults to a 0 to 100 range, so the value reads directly as a percentage; 40
        // matches the "40%" set on qx below.
        sliderX.setValue(40);
        sliderX.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderXStateChanged(evt);
            }
        });

        jLabel7.setText("Porcentagem do 1o. quadrante (X)");

        qx.setHorizontalAlignment(SwingConstants.CENTER);
        qx.setText("40%");

        // Same range and starting value as the X slider, with qy as its label.
        sliderY.setValue(40);
        sliderY.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderYStateChanged(evt);
            }
        });

        qy.setHorizontalAlignment(SwingConstants.CENTER);
        qy.setText("40%");

        jLabel8.setText("Porcentagem do 1o. quadrante (Y)");

        // Starts enabled, and nothing in this class disables it.
        finalizar.setIcon(new ImageIcon(getClass().getResource("/gui/img/accept.png"))); // NOI18N
        finalizar.setText("Finalizar");
        finalizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                finalizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(areaMin)
                        .addGap(8, 8, 8))
                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jLabel7, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel5, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel3, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addComponent(sliderX, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(qx, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addContainerGap())
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(sliderY, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(qy, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jSeparator1, Alignment.LEADING)
                            .addComponent(finalizar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(areaMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel7)
                .addGap(9, 9, 9)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(sliderX, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(qx, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jLabel8)
                .addGap(12, 12, 12)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(sliderY, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(qy, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED, 27, Short.MAX_VALUE)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(finalizar)
                .addContainerGap())
        );

        jSplitPane1.setLeftComponent(jPanel1);

        jSplitPane2.setBorder(null);
        // Fixes the upper strip with the mask controls and contour table at 114 pixels; the
        // constructor places the image viewer below it.
        jSplitPane2.setDividerLocation(114);
        jSplitPane2.setDividerSize(0);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setEnabled(false);

        jPanel4.setBorder(BorderFactory.createTitledBorder("Máscara"));

        mascara.setIcon(new ImageIcon(getClass().getResource("/gui/img/arrow_refresh.png"))); // NOI18N
        mascara.setText("Atualizar imagem");
        // Disabled until a colour interval exists; updateComponents turns it on or off to match
        // cs.
        mascara.setEnabled(false);
        mascara.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mascaraActionPerformed(evt);
            }
        });

        jLabel9.setText("Cor da máscara");

        // This cyan is replaced by red when the constructor calls setMaskColor.
        colorPanel.setBackground(new Color(0, 255, 255));
        colorPanel.setBorder(BorderFactory.createEtchedBorder());
        colorPanel.setToolTipText("Clique para alterar");
        colorPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        colorPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                colorPanelMouseClicked(evt);
            }
        });

        GroupLayout colorPanelLayout = new GroupLayout(colorPanel);
        colorPanel.setLayout(colorPanelLayout);
        colorPanelLayout.setHorizontalGroup(colorPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 40, Short.MAX_VALUE)
        );
        colorPanelLayout.setVerticalGroup(colorPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 31, Short.MAX_VALUE)
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(mascara, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                        .addComponent(colorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(colorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(mascara)
                .addGap(115, 115, 115))
        );

        // Starts empty with columns for contour number and area; createMask fills it. Cells are
        // read-only. The column classes are Integer and Double, so added rows must use those types
        // for the matching renderers to apply.
        tabela.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Contorno", "Área"
            }
        ) {
            Class[] types = new Class [] {
                Integer.class, Double.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(tabela);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);

        recorte.setIcon(new ImageIcon(getClass().getResource("/gui/img/cut_red.png"))); // NOI18N
        recorte.setText("Ver recorte");
        // Disabled until a mask run yields exactly four centroids. recorteActionPerformed does not
        // check the count itself.
        recorte.setEnabled(false);
        recorte.setFocusable(false);
        recorte.setHorizontalTextPosition(SwingConstants.CENTER);
        recorte.setVerticalTextPosition(SwingConstants.BOTTOM);
        recorte.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                recorteActionPerformed(evt);
            }
        });
        jToolBar1.add(recorte);
        jToolBar1.add(jSeparator2);

        // Opens the same mask-colour chooser as clicking the mask swatch.
        jButton2.setIcon(new ImageIcon(getClass().getResource("/gui/img/color_wheel.png"))); // NOI18N
        jButton2.setText("Máscara");
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton2.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton2);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(100, 100, 100))
        );
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.TRAILING, false)
                    .addComponent(jPanel4, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jSplitPane2.setTopComponent(jPanel6);

        jSplitPane1.setRightComponent(jSplitPane2);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        // pack sizes the window to its preferred layout; the null reference then centres it on
        // screen.
        pack();
        setLocationRelativeTo(null);
    }                        

    /**
     * Copies the spinner into cs on every change. The value applies to the next mask run, not to
     * the image already shown.
     */
    private void areaMinStateChanged(ChangeEvent evt) {                                     
        cs.setMinArea((int) areaMin.getValue());
    }                                    

    /**
     * Treats exactly four centroids as success: it stores them, shows a note and enables the crop
     * preview and finish buttons. Any other count, including zero when no interval is set,
     * disables the crop preview and leaves the finish button and any earlier cantos unchanged.
     */
    private void mascaraActionPerformed(ActionEvent evt) {                                        
        List<Point> lista = createMask();
        if (lista.size() == 4) {
            cantos = lista;
            JOptionPane.showMessageDialog(this, "Aparentemente chegamos aos 4 centros desejados.\nVerifique os demais atributos e teste com o botão \"Visualizar recorte\".");
            recorte.setEnabled(true);
            finalizar.setEnabled(true);
        }
        else {
            recorte.setEnabled(false);
        }
    }                                       

    /**
     * The chooser returns null on cancel, which keeps the current colour.
     */
    private void colorPanelMouseClicked(MouseEvent evt) {                                        
        Color c = JColorChooser.showDialog(this, "Escolha", maskColor);
            if (c != null) {
                setMaskColor(c);
            }
    }                                       

    /**
     * Both bound swatches delegate to the interval button's handler, which ignores its event, so
     * null is passed.
     */
    private void colorPanel1MouseClicked(MouseEvent evt) {                                         
        jButton1ActionPerformed(null);
    }                                        

    private void colorPanel2MouseClicked(MouseEvent evt) {                                         
        jButton1ActionPerformed(null);
    }                                        

    /**
     * Opens the interval chooser on the source image with this window as callback, passing the
     * current interval when cs has one so the user starts from it. The chosen interval comes back
     * through updateColorInterval, not as a return value. Each call creates a new chooser window.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {                                         
        if (cs.getColorInterval() == null) {
            new DeterminadorIntervaloCor(ConfiguradorDeDelimitadores.this, image).setVisible(true);
        }
        else {
            new DeterminadorIntervaloCor(ConfiguradorDeDelimitadores.this, image, cs.getColorInterval()).setVisible(true);
        }
    }                                        

    /**
     * Shows the slider value as a percentage label and stores it in cs. It also fires when
     * updateComponents moves the slider, so the label follows loaded settings.
     */
    private void sliderXStateChanged(ChangeEvent evt) {                                     
        qx.setText(sliderX.getValue() + "%");
        cs.setQuadranteX(sliderX.getValue());
    }                                    

    /**
     * Same as the X slider, for the Y quadrant and its label.
     */
    private void sliderYStateChanged(ChangeEvent evt) {                                     
        qy.setText(sliderY.getValue() + "%");
        cs.setQuadranteY(sliderY.getValue());
    }                                    

    /**
     * Sets the warp width from the image width times CornerSetup.DEFAULT_WIDTH, truncated to int,
     * so a product of 612.8 becomes 612. The width is set before cs.estimate() so that estimate
     * sees the new value. All of cs is then pushed back into the widgets so they show the
     * estimated figures.
     */
    private void estimateActionPerformed(ActionEvent evt) {                                         
        cs.setWarpW((int) (image.size().width * CornerSetup.DEFAULT_WIDTH));
        cs.estimate();
        updateComponents();
    }                                        

    /**
     * The cast unboxes the model's Double, so the spinner must never hold another Number type.
     */
    private void larguraStateChanged(ChangeEvent evt) {                                     
        cs.setRealW((double) largura.getValue());
    }                                    

    /**
     * Same rule as the width: the model value must be a Double for the cast to succeed.
     */
    private void alturaStateChanged(ChangeEvent evt) {                                    
        cs.setRealH((double) altura.getValue());
    }                                   

    /**
     * The Integer model value is unboxed and stored as the warp width.
     */
    private void larguraSubimagemStateChanged(ChangeEvent evt) {                                      
        cs.setWarpW((int) larguraSubimagem.getValue());
    }                                     

    /**
     * The Integer model value is unboxed and stored as the warp height.
     */
    private void alturaSubimagemStateChanged(ChangeEvent evt) {                                     
        cs.setWarpH((int) alturaSubimagem.getValue());
    }                                    

    /**
     * Hands this window's own CornerSetup object to the parent, not a copy, and then closes.
     * Nothing here checks the centroid count.
     */
    private void finalizarActionPerformed(ActionEvent evt) {                                          
        if (parent != null) {
            parent.updateCornerSetup(cs);
            dispose();
        }
    }                                         

    /**
     * Builds the perspective-corrected crop from the untouched source image and the current cs,
     * and shows it in its own window. A null result produces an error dialog instead.
     */
    private void recorteActionPerformed(ActionEvent evt) {                                        
        Mat dest = ImgUtil.getPerspectiveTransform(image, cs);        
        if (dest != null) {
            ImgUtil.displayImage(ImgUtil.mat2BufferedImage(dest));
        }
        else {
            JOptionPane.showMessageDialog(this, "Erro ao aplicar a transformação para retirada de perspectiva.");
        }
    }                                       

    /**
     * The new colour shows only after the next mask run; the image on screen is not redrawn here.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {                                         
        Color c = JColorChooser.showDialog(this, "Escolha", maskColor);
        if (c != null) {
            setMaskColor(c);
        }
    }                                        

    /**
     * Keeps the field and the swatch in step, so every mask-colour change should go through here.
     */
    private void setMaskColor(Color c) {
        maskColor = c;
        colorPanel.setBackground(c);
    }

    /**
     * isNew is ignored, so new and edited intervals are handled alike. Storing the interval and
     * refreshing enables the mask button and recolours the bound swatches.
     */
    @Override
    public void updateColorInterval(ColorInterval ci, boolean isNew) {
        cs.setColorInterval(ci);
        updateComponents();
    }
    
    /**
     * Pushes cs into every widget. The bound swatches and the mask button follow whether an
     * interval exists; a null background makes a swatch take its parent's colour. Each spinner
     * setValue that changes a value fires its listener, which writes the same value back into cs.
     * Quadrant values are treated as fractions and scaled by 100 with truncation for the sliders,
     * so 0.405 gives 40.
     */
    public void updateComponents() {
        if (cs.getColorInterval() != null) {
            colorPanel1.setBackground(ImgUtil.scalarToColor(cs.getColorInterval().computeLowerBound()));
            colorPanel2.setBackground(ImgUtil.scalarToColor(cs.getColorInterval().computeUpperBound()));
            mascara.setEnabled(true);
        }
        else {
            colorPanel1.setBackground(null);
            colorPanel2.setBackground(null);
            mascara.setEnabled(false);
        }
        largura.setValue(cs.getRealW());
        altura.setValue(cs.getRealH());        
        larguraSubimagem.setValue(cs.getWarpW());
        alturaSubimagem.setValue(cs.getWarpH());
        areaMin.setValue(cs.getMinArea());
        sliderX.setValue((int) (cs.getQuadranteX() * 100.0));
        sliderY.setValue((int) (cs.getQuadranteY() * 100.0));
                
        // Enabled on every refresh, whether or not an interval exists.
        finalizar.setEnabled(true);
    }
    
    /**
     * Widget fields assigned in initComponents. They stay null until it runs, which is why the
     * constructor calls it before anything else.
     */
    private JSpinner altura;
    private JSpinner alturaSubimagem;
    private JSpinner areaMin;
    private JPanel colorPanel;
    private JPanel colorPanel1;
    private JPanel colorPanel2;
    private JButton estimate;
    private JButton finalizar;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JToolBar jToolBar1;
    private JSpinner largura;
    private JSpinner larguraSubimagem;
    private JButton mascara;
    private JLabel qx;
    private JLabel qy;
    private JButton recorte;
    private JSlider sliderX;
    private JSlider sliderY;
    private JTable tabela;
                
}
