/*
 * Loads a photo with OpenCV and turns portrait images into landscape ones. On each refresh it
 * applies an optional brightness offset, a 180° turn and a horizontal mirror, trims percentage
 * margins, and shows the result, with an optional 8 by 12 grid overlay. Processing slices the last
 * refreshed image into 96 cells, wraps each with its row and column in an RBGDataRow, and writes
 * them to a spreadsheet on a background thread. The loaded image and the last trimmed image are
 * shared between the handlers, so open must succeed before refresh or processing is enabled.
 * Processing only sees settings applied by the latest refresh (button or F5), and each slider and
 * spinner pair mirror each other.
 */
package gui;

import data.RBGDataRow;
import data.XLSUtil;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class MatrizDeCirculos extends JFrame {

    /**
     * Rebuilt as a new list on every processing run, filled by the worker thread and then handed
     * as a whole to XLSUtil for export.
     */
    private List<RBGDataRow> rows;

    /**
     * Bottom pane of the split; created in the constructor and given a new image by every
     * processaImagem call.
     */
    private ScrollImagePanel imgPanel;

    /**
     * Loaded image after any portrait-to-landscape turn; processaImagem works on a clone, so this
     * stays as read from disk, and it is reset to null when an open fails.
     */
    private Mat imagemBase;

    /**
     * Trimmed and filtered image without grid lines, replaced on each refresh; processing slices
     * this one, so changes to the controls reach the export only after a refresh.
     */
    private BufferedImage imagemBaseBI;

    private  JButton abrir;
    private JButton atualizar;
    private JCheckBox espelhar;
    private JCheckBox gradeCheck;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JSplitPane jSplitPane1;
    private JCheckBox luzCheck;
    private JButton processar;
    private JCheckBox rotacionar;
    private JSpinner spinnerMargemLargura;
    private JSpinner spinnerMargemAltura;
    private JSpinner spinnerLuminosidade;
    /**
     * Margin sliders hold hundredths of a percent (0 to 5000 means 0% to 50%) so they can follow
     * the spinners' 0.1 step; the luminosity slider holds the same integer as its spinner.
     */
    private JSlider sliderMargemLargura;
    private JSlider sliderMargemAltura;
    private JSlider sliderLuminosidade;

    /**
     * Kept in a final field so dispose can remove the very instance that the constructor
     * registered.
     */
    private final KeyEventDispatcher atualizarDispatcher = new AtualizarDispatcher();

    /**
     * Registered with the global focus manager, so it sees key events from every window of the
     * application; on F5 release it clicks refresh only while that button is enabled, which is
     * after a successful open and outside a processing run.
     */
    private class AtualizarDispatcher implements KeyEventDispatcher {

        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                if (e.getKeyCode() == KeyEvent.VK_F5) {
                    if (atualizar.isEnabled()) {
                        atualizar.doClick();
                    }
                }
            }
            // Returning false lets the key event continue through normal dispatch, so the focused
            // component still receives F5.
            return false;
        }
    }

    /**
     * Components are built before the dispatcher is installed because the dispatcher reads the
     * refresh button; the placeholder image is resolved relative to this class's package, and a
     * read failure is only logged, leaving the panel unset.
     */
    public MatrizDeCirculos() {
        initComponents();
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventDispatcher(atualizarDispatcher);

        try {
            imgPanel = new ScrollImagePanel(ImageIO.read(this.getClass().getResourceAsStream("1x1-00000000.png")), this, false);
        } catch (IOException ex) {
            Logger.getLogger(MatrizDeCirculos.class.getName()).log(Level.SEVERE, null, ex);
        }

        jSplitPane1.setBottomComponent(imgPanel);
    }

    @Override
    public void dispose() {
        //a janela fechada deixa de responder ao F5
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(atualizarDispatcher);
        super.dispose();
    }

    /**
     * Builds the control strip for the top of a vertical split whose bottom pane the constructor
     * fills with the image panel; margin spinners start at 8.4% and 8.5% and luminosity at 30.
     */
    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        jPanel2 = new JPanel();
        abrir = new JButton();
        atualizar = new JButton();
        processar = new JButton();
        jPanel1 = new JPanel();
        sliderMargemLargura = new JSlider();
        sliderMargemAltura = new JSlider();
        spinnerMargemLargura = new JSpinner();
        spinnerMargemAltura = new JSpinner();
        gradeCheck = new JCheckBox();
        jPanel3 = new JPanel();
        luzCheck = new JCheckBox();
        sliderLuminosidade = new JSlider();
        spinnerLuminosidade = new JSpinner();
        espelhar = new JCheckBox();
        rotacionar = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Processamento de matriz de amostras");
        setMinimumSize(new Dimension(830, 400));

        jSplitPane1.setDividerLocation(110);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Disabling the split pane keeps the divider fixed at 110 pixels so the user cannot drag
        // it.
        jSplitPane1.setEnabled(false);

        abrir.setIcon(new ImageIcon(getClass().getResource("/gui/img/folder_image.png")));
        abrir.setText("Abrir imagem");
        abrir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abrirActionPerformed(evt);
            }
        });

        atualizar.setIcon(new ImageIcon(getClass().getResource("/gui/img/arrow_refresh.png"))); 
        atualizar.setText("Atualizar (F5)");
        // Refresh and process stay disabled until an image has been opened successfully.
        atualizar.setEnabled(false);
        atualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                atualizarActionPerformed(evt);
            }
        });

        processar.setIcon(new ImageIcon(getClass().getResource("/gui/img/color_swatch.png"))); 
        processar.setText("Processar");
        processar.setEnabled(false);
        processar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processarActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Margens (%)"));

        // 5000 hundredths equals the spinner's 50.0 maximum, and 840 equals its 8.4 starting
        // value.
        sliderMargemLargura.setMaximum(5000);
        sliderMargemLargura.setValue(840);
        sliderMargemLargura.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderMargemLarguraStateChanged(evt);
            }
        });

        sliderMargemAltura.setMaximum(5000);
        sliderMargemAltura.setValue(850);
        sliderMargemAltura.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderMargemAlturaStateChanged(evt);
            }
        });

        // Spinner values are Double percentages; one 0.1 step corresponds to 10 slider units.
        spinnerMargemLargura.setModel(new SpinnerNumberModel(8.4, 0.0, 50.0, 0.1));
        spinnerMargemLargura.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinnerMargemLarguraStateChanged(evt);
            }
        });

        spinnerMargemAltura.setModel(new SpinnerNumberModel(8.5, 0.0, 50.0, 0.1));
        spinnerMargemAltura.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinnerMargemAlturaStateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(spinnerMargemLargura, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                    .addComponent(sliderMargemLargura, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(sliderMargemAltura, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(spinnerMargemAltura, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(sliderMargemAltura, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sliderMargemLargura, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(spinnerMargemLargura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(spinnerMargemAltura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(22, 22, 22))
        );

        gradeCheck.setText("Desenhar grade");

        jPanel3.setBorder(BorderFactory.createTitledBorder("Luminosidade"));

        luzCheck.setText("Aplicar filtro");

        // The slider keeps JSlider's default 0 to 100 range, which matches the spinner's bounds.
        sliderLuminosidade.setValue(30);
        sliderLuminosidade.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderLuminosidadeStateChanged(evt);
            }
        });

        spinnerLuminosidade.setModel(new SpinnerNumberModel(30, 0, 100, 1));
        spinnerLuminosidade.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinnerLuminosidadeStateChanged(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(luzCheck)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(sliderLuminosidade, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(spinnerLuminosidade, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(spinnerLuminosidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(luzCheck)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sliderLuminosidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        espelhar.setText("Espelhar (horizontalmente)");

        rotacionar.setText("Rotacionar 180°");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(atualizar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(abrir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(processar)
                        .addContainerGap())
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(espelhar)
                            .addComponent(gradeCheck)
                            .addComponent(rotacionar))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(abrir)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(atualizar))
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addComponent(gradeCheck)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(espelhar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rotacionar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(processar)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jSplitPane1.setLeftComponent(jPanel2);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
        );

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * A null file means the dialog was cancelled and nothing changes; otherwise the image is read
     * with imread's default color mode, made landscape, shown with the current settings, and the
     * two action buttons are enabled.
     */
    private void abrirActionPerformed(ActionEvent evt) {
        File f = TelaPrincipal.showOpenFileDialog(this, null);

        if (f == null) {
            return;
        }

        Mat mat = Imgcodecs.imread(f.getAbsolutePath());

        // imread devolve uma matriz vazia quando não consegue ler o arquivo
        if (mat != null && !mat.empty()) {
            Size tamanho = mat.size();

            if (tamanho.height > tamanho.width) {
                //rotaciona a imagem em retrato para ficar na horizontal
                Core.transpose(mat, mat);
                // A transpose followed by a flip around the vertical axis (code 1) is a quarter
                // turn clockwise; for example, a 3000 wide by 4000 tall image becomes 4000 by
                // 3000.
                Core.flip(mat, mat, 1);
            }

            imagemBase = mat;

            // Running the pipeline right away both shows the image and fills imagemBaseBI, which
            // processing needs before it can run.
            processaImagem(false);
            atualizar.setEnabled(true);
            processar.setEnabled(true);
        } else {
            // Clearing the image and disabling both buttons keeps refresh, including F5, and
            // processing from running on a previous or missing image.
            imagemBase = null;

            JOptionPane.showMessageDialog(this, "Erro ao abrir o arquivo de imagem.");

            atualizar.setEnabled(false);
            processar.setEnabled(false);
        }
    }

    /**
     * Re-runs the whole pipeline from the untouched base image with the current control values.
     */
    private void atualizarActionPerformed(ActionEvent evt) {
        processaImagem(false);
    }

    /**
     * Slicing and export run on a new thread; the three buttons are disabled during the run so F5
     * is ignored and no second run starts, and they are enabled again at the end, whether the
     * export succeeded, was cancelled or failed with an IOException.
     */
    private void processarActionPerformed(ActionEvent evt) {
        rows = new ArrayList<>();

        Thread t = new Thread(new Runnable() {

            public void run() {
                processar.setEnabled(false);
                abrir.setEnabled(false);
                atualizar.setEnabled(false);

                // divide a imagem numa matriz de 8 linhas por 12 colunas
                int largura = imagemBaseBI.getWidth() / 12;
                int altura = imagemBaseBI.getHeight() / 8;
                for (int j = 0; j < 8; j++) {
                    for (int i = 0; i < 12; i++) {
                        // Cell j,i starts at (i*largura, j*altura); getSubimage shares the
                        // parent's pixel data, so copying into a new 3-byte BGR image gives each
                        // cell its own buffer in a fixed format.
                        BufferedImage rect = imagemBaseBI.getSubimage(i * largura, j * altura, largura, altura);

                        BufferedImage newRGB = new BufferedImage(rect.getWidth(), rect.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                        Graphics2D g = newRGB.createGraphics();
                        g.drawImage(rect,
                                0,
                                0,
                                rect.getWidth(),
                                rect.getHeight(),
                                null);

                        // Row index j runs 0 to 7 and column index i runs 0 to 11, so rows gets 96
                        // entries in row-major order.
                        RBGDataRow row = new RBGDataRow(newRGB, j, i);
                        if (row != null) {
                            rows.add(row);
                        }
                    }
                }

                JOptionPane.showMessageDialog(null, "Processamento concluído. Selecione arquivo para exportação.");

                try {
                    // A null file means the save dialog was cancelled, and nothing is written.
                    File f = TelaPrincipal.showSaveFileDialog(null);

                    if (f != null) {
                        String to = f.getAbsolutePath();
                        String tmp = to.toLowerCase();

                        // The extension check ignores case, so "A.XLS" is kept as it is while
                        // "placas" becomes "placas.xlsx".
                        if (!tmp.endsWith(".xls") && !tmp.endsWith(".xlsx")) {
                            to += ".xlsx";
                        }

                        XLSUtil.writeToExcelRGB(rows, new File(to));

                        JOptionPane.showMessageDialog(null, "Arquivo gerado com sucesso.");
                    }

                } catch (IOException ex) {
                    Logger.getLogger(MatrizDeCirculos.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(null, "Erro ao gerar o arquivo (" + ex.getMessage() + ").");
                }

                processar.setEnabled(true);
                abrir.setEnabled(true);
                atualizar.setEnabled(true);
            }
        });

        t.start();
    }

    /**
     * The four margin handlers funnel into two sync methods that rewrite both width and height;
     * the echo from the other control stops once the values agree, because slider and spinner
     * models notify only on a real change.
     */
    private void sliderMargemLarguraStateChanged(javax.swing.event.ChangeEvent evt) {
        sincronizaMargensDoSlider();
    }

    private void sliderMargemAlturaStateChanged(javax.swing.event.ChangeEvent evt) {
        sincronizaMargensDoSlider();
    }

    private void spinnerMargemLarguraStateChanged(javax.swing.event.ChangeEvent evt) {
        sincronizaMargensDoSpinner();
    }

    private void spinnerMargemAlturaStateChanged(javax.swing.event.ChangeEvent evt) {
        sincronizaMargensDoSpinner();
    }

    /**
     * Luminosity slider and spinner share the same integer scale, so the value is copied across
     * unchanged.
     */
    private void sliderLuminosidadeStateChanged(javax.swing.event.ChangeEvent evt) {
        spinnerLuminosidade.setValue(sliderLuminosidade.getValue());
    }

    private void spinnerLuminosidadeStateChanged(javax.swing.event.ChangeEvent evt) {
        sliderLuminosidade.setValue((Integer) spinnerLuminosidade.getValue());
    }

    /**
     * Converts hundredths to a percentage: slider 840 sets the spinner to 8.4.
     */
    private void sincronizaMargensDoSlider() {
        spinnerMargemLargura.setValue((double) sliderMargemLargura.getValue() / 100);
        spinnerMargemAltura.setValue((double) sliderMargemAltura.getValue() / 100);
    }

    /**
     * Rounding instead of truncating avoids losing a unit to floating error: 0.29 times 100 is
     * 28.999999999999996, which rounds to 29 but would truncate to 28.
     */
    private void sincronizaMargensDoSpinner() {
        sliderMargemLargura.setValue((int) Math.round((Double) spinnerMargemLargura.getValue() * 100));
        sliderMargemAltura.setValue((int) Math.round((Double) spinnerMargemAltura.getValue() * 100));
    }

    /**
     * Works on a clone so repeated refreshes do not pile brightness or flips onto the base image;
     * the order is brightness, then 180° turn, then mirror, then margin trim.
     */
    private void processaImagem(boolean display) {

        Mat image = imagemBase.clone();

        if (luzCheck.isSelected()) {
            // With alpha 1 and the slider value as beta, convertTo adds that value to every
            // channel, saturating at the type's maximum (255 for 8-bit images).
            image.convertTo(image, -1, 1, sliderLuminosidade.getValue());
        }

        if (rotacionar.isSelected()) {
            // Flip code -1 mirrors around both axes, which is a 180° turn.
            Core.flip(image, image, -1);
        }

        if (espelhar.isSelected()) {
            Core.flip(image, image, 1);
        }

        BufferedImage tmp = ImgUtil.mat2BufferedImage(image);

        // Slider value divided by 10000 is the fraction trimmed from each side; for a width of
        // 4000 and a slider at 840, 0.084 times 4000 gives 336 pixels per side, leaving 3328.
        int recorteL = (int) (((double) sliderMargemLargura.getValue() / 10000) * tmp.getWidth());
        int recorteA = (int) (((double) sliderMargemAltura.getValue() / 10000) * tmp.getHeight());

        // The Math.max guard keeps the size positive when margins reach 50%: a width of 4000 at
        // 5000 hundredths trims 2000 per side, leaving 0, which is raised to 1.
        BufferedImage rect = tmp.getSubimage(recorteL, recorteA, Math.max(1, tmp.getWidth() - (recorteL * 2)), Math.max(1, tmp.getHeight() - (recorteA * 2)));

        BufferedImage newRGB = new BufferedImage(rect.getWidth(), rect.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = newRGB.createGraphics();
        g.drawImage(rect,
                0,
                0,
                rect.getWidth(),
                rect.getHeight(),
                null);

        // Stored before any grid is drawn, so the cells sliced by processing never contain grid
        // lines.
        imagemBaseBI = newRGB;

        // Grid cells use the same integer division as processing, so the lines mark the exact cell
        // edges that will be exported; lines are drawn at offsets 0 to 7 and 0 to 11, so the top
        // and left edges get a line but the right and bottom edges do not.
        if (gradeCheck.isSelected()) {
            Mat grid = ImgUtil.bufferedImageToMat(newRGB);

            int largura = newRGB.getWidth() / 12;
            int altura = newRGB.getHeight() / 8;

            for (int j = 0; j < 8; j++) {
                Imgproc.line(grid, new Point(0, j * altura), new Point(newRGB.getWidth(), j * altura), new Scalar(0, 255, 255));
            }

            for (int i = 0; i < 12; i++) {
                Imgproc.line(grid, new Point(i * largura, 0), new Point(i * largura, newRGB.getHeight()), new Scalar(255, 0, 255));
            }

            // Only the displayed image carries the grid; imagemBaseBI keeps the copy without it.
            newRGB = ImgUtil.mat2BufferedImage(grid);
        }

        imgPanel.setImage(newRGB);
    }

    /**
     * Uses the look-and-feel named "Windows" when it is installed and otherwise keeps the default;
     * each failure to set it is logged and startup goes on.
     */
    public static void main(String args[]) {

        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(MatrizDeCirculos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(MatrizDeCirculos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(MatrizDeCirculos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(MatrizDeCirculos.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The native library is loaded on the event thread before the window is created, so it is
        // in place before any OpenCV call made by the window's handlers.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                nu.pattern.OpenCV.loadLocally();//carrega a biblioteca nativa do OpenCV
                new MatrizDeCirculos().setVisible(true);
            }
        });
    }

}
