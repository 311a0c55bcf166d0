/*
 * A window that builds a ColorInterval by clicking pixels of an OpenCV Mat shown unscaled inside a
 * scroll pane. The first click creates the interval from the pixel colour, the current tolerance
 * and the current name. Later clicks pass further colours to addColor. Tolerance and name edits
 * reach the interval only once it exists. Before that they are read when the first click creates
 * it. "Ver máscara" shows the pixels that fall between the interval's computed bounds. Confirmar
 * hands the interval to the callback, flagged as new when no initial interval was given, and
 * closes the window.
 */
package gui;

import data.ColorInterval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

/**
 * Janela para determinar um intervalo de cor: cada clique na imagem inicia o intervalo com a cor do pixel
 * ou o alarga para incluí-la.
 */

public class DeterminadorIntervaloCor extends javax.swing.JFrame {

    /**
     * Receives the finished interval on Confirmar; never called when no colour was picked.
     */
    private ColorIntervalCallback parent;
    /**
     * The Mat that is both shown and sampled. The click handler relies on the icon being this
     * image pixel for pixel.
     */
    private Mat image;
    /**
     * Null when creating an interval. Otherwise it seeds the working copy and makes Confirmar
     * report isNew as false. It is never modified here.
     */
    private ColorInterval initial;
    /**
     * Null until the first click, and again after Limpar. Every handler that touches it checks for
     * null first.
     */
    private ColorInterval interval;

    public DeterminadorIntervaloCor(ColorIntervalCallback parent, Mat image) {
        this(parent, image, null);
    }

    public DeterminadorIntervaloCor(ColorIntervalCallback parent, Mat image, ColorInterval initial) {
        // Widgets are created first because the lines below set the icon, spinner and text field.
        initComponents();
        this.parent = parent;
        this.image = image;
        this.initial = initial;
        // The icon is built once at full size, so label coordinates equal pixel coordinates.
        imagem.setIcon(new ImageIcon(ImgUtil.mat2BufferedImage(image)));
        if (initial != null) {
            // trabalha sobre uma cópia: o intervalo de quem chamou só muda ao confirmar
            this.interval = new ColorInterval(initial.getRawLowerBound(), initial.getTolerance());
            // The copy is seeded with the raw lower bound and then given the raw upper bound
            // through addColor, the same call a later click makes.
            this.interval.addColor(initial.getRawUpperBound());
            // The spinner fires its change listener only if the value differs from its current
            // one. The interval already exists, so the handler writes this same tolerance into the
            // copy.
            tolerancia.setValue(initial.getTolerance());
            // The copy gets the caller's name only here: setText fires the document listener,
            // which calls interval.setNome.
            nome.setText(initial.getNome());
        }
        // Paints the two swatches from the copy's raw bounds, or leaves them blank when there is
        // no initial interval.
        updateComponents();
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        colorPanel1 = new JPanel();
        jLabel2 = new JLabel();
        colorPanel2 = new JPanel();
        jLabel3 = new JLabel();
        tolerancia = new JSpinner();
        jLabel4 = new JLabel();
        nome = new JTextField();
        jPanel2 = new JPanel();
        mascara = new JButton();
        limpar = new JButton();
        confirmar = new JButton();
        imagem = new JLabel();
        jScrollPane1 = new JScrollPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Intervalo de cor");
        setMinimumSize(new Dimension(800, 600));

        jLabel1.setText("Clique na imagem para incluir cores. Intervalo:");
        colorPanel1.setBorder(BorderFactory.createEtchedBorder());
        colorPanel1.setPreferredSize(new Dimension(40, 25));
        jLabel2.setText("-");
        colorPanel2.setBorder(BorderFactory.createEtchedBorder());
        colorPanel2.setPreferredSize(new Dimension(40, 25));

        jLabel3.setText("Tolerância");
        // The tolerance runs from 0 to 255 in steps of 1 and starts at 10. The model holds Integer
        // values, which is why the handlers cast getValue to int.
        tolerancia.setModel(new SpinnerNumberModel(10, 0, 255, 1));
        tolerancia.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                toleranciaStateChanged(evt);
            }
        });

        jLabel4.setText("Nome");
        nome.setColumns(12);
        nome.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent evt) {
                nomeChanged();
            }
            public void removeUpdate(DocumentEvent evt) {
                nomeChanged();
            }
            public void changedUpdate(DocumentEvent evt) {
                nomeChanged();
            }
        });

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel1.add(jLabel1);
        jPanel1.add(colorPanel1);
        jPanel1.add(jLabel2);
        jPanel1.add(colorPanel2);
        jPanel1.add(jLabel3);
        jPanel1.add(tolerancia);
        jPanel1.add(jLabel4);
        jPanel1.add(nome);

        mascara.setIcon(new ImageIcon(getClass().getResource("/gui/img/color_wheel.png")));
        mascara.setText("Ver máscara");
        mascara.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mascaraActionPerformed(evt);
            }
        });

        limpar.setIcon(new ImageIcon(getClass().getResource("/gui/img/page_white_gear.png")));
        limpar.setText("Limpar");
        limpar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                limparActionPerformed(evt);
            }
        });

        confirmar.setIcon(new ImageIcon(getClass().getResource("/gui/img/accept.png")));
        confirmar.setText("Confirmar");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel2.add(mascara);
        jPanel2.add(limpar);
        jPanel2.add(confirmar);

        // a imagem fica no canto superior esquerdo, para que as coordenadas do clique sejam as do pixel
        imagem.setHorizontalAlignment(SwingConstants.LEFT);
        imagem.setVerticalAlignment(SwingConstants.TOP);
        // The listener is on the label rather than the scroll pane, so event coordinates are
        // relative to the image's top-left corner whatever the scroll position.
        imagem.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                imagemMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(imagem);
        // The scroll step is set so that the mouse wheel moves the image at a usable speed.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(14);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
    }

    private void imagemMouseClicked(MouseEvent evt) {
        // The label can be larger than the image when the window is bigger than the picture.
        // Clicks in that blank space are ignored. With a 640x480 image, a click at x=700 returns
        // here.
        if (evt.getX() >= image.cols() || evt.getY() >= image.rows()) {
            return;
        }
        // a cor do pixel na ordem BGR do OpenCV
        Scalar cor = new Scalar(image.get(evt.getY(), evt.getX()));
        if (interval == null) {
            // The first pick reads the spinner and the name field now, because their listeners did
            // nothing while the interval was null.
            interval = new ColorInterval(cor, (int) tolerancia.getValue());
            interval.setNome(nome.getText());
        }
        else {
            // Later picks pass the clicked colour to addColor on the existing interval.
            interval.addColor(cor);
        }
        updateComponents();
    }

    private void toleranciaStateChanged(ChangeEvent evt) {
        if (interval != null) {
            // Before the first click the value stays in the spinner, and the click handler picks
            // it up.
            interval.setTolerance((int) tolerancia.getValue());
        }
    }

    private void nomeChanged() {
        if (interval != null) {
            interval.setNome(nome.getText());
        }
    }

    private void mascaraActionPerformed(ActionEvent evt) {
        if (interval == null) {
            JOptionPane.showMessageDialog(this, "Nenhuma cor selecionada. Clique na imagem para escolher as cores.");
            return;
        }
        Mat mask = new Mat();
        // Core.inRange sets a mask pixel to 255 when every channel lies within the bounds,
        // inclusive, and to 0 otherwise. It uses the computed bounds, not the raw bounds shown in
        // the swatches.
        Core.inRange(image, interval.computeLowerBound(), interval.computeUpperBound(), mask);
        ImgUtil.displayImage(ImgUtil.mat2BufferedImage(mask));
    }

    private void limparActionPerformed(ActionEvent evt) {
        // Discarding the interval makes the next click start a fresh one. When editing, that fresh
        // object is still reported as not new, and the editor puts it in place of the old entry.
        interval = null;
        updateComponents();
    }

    private void confirmarActionPerformed(ActionEvent evt) {
        if (interval == null) {
            JOptionPane.showMessageDialog(this, "Nenhuma cor selecionada. Clique na imagem para escolher as cores.");
            return;
        }
        // The interval passed on is never the caller's initial object: it is either the
        // constructor's copy or one started by a click.
        parent.updateColorInterval(interval, initial == null);
        dispose();
    }

    private void updateComponents() {
        if (interval != null) {
            colorPanel1.setBackground(ImgUtil.scalarToColor(interval.getRawLowerBound()));
            colorPanel2.setBackground(ImgUtil.scalarToColor(interval.getRawUpperBound()));
        }
        else {
            // A null background makes the swatch panels take their parent's background, which
            // shows that no colour is chosen.
            colorPanel1.setBackground(null);
            colorPanel2.setBackground(null);
        }
    }

    private JPanel colorPanel1;
    private JPanel colorPanel2;
    private JButton confirmar;
    private JLabel imagem;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JButton limpar;
    private JButton mascara;
    private JTextField nome;
    private JSpinner tolerancia;

}
