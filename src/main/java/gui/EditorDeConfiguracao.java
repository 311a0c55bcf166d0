/*
 * An editor window for one Configuracao. It keeps the loaded Mat untouched and rebuilds the
 * preview on each refresh. A refresh copies the form fields into the configuration, clones the
 * original, pre-processes the clone and, when corners are set, crops it by perspective. The
 * preview shows the crop when it exists, otherwise the pre-processed image. The window acts as the
 * callback for the corner dialog and the colour-interval dialog, and it passes the configuration's
 * area list to the ScrollImagePanel that draws areas. Salvar writes the XML and closes the window.
 * Any close unregisters the F5 key hook and notifies the parent.
 */
package gui;

import data.ColorInterval;
import data.Configuracao;
import data.CornerSetup;
import data.InterestArea;
import data.XMLUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.xml.bind.JAXBException;

import org.opencv.core.Mat;

/**
 * Editor de uma configuração: nome, identificação, rotação, redimensionamento, filtro de luminosidade,
 * delimitadores, intervalos de cores e áreas de interesse, com o efeito mostrado sobre a imagem.
 */

public class EditorDeConfiguracao extends javax.swing.JFrame implements CornerSetupCallback, ColorIntervalCallback {

    /**
     * May be null; if present, it is notified once when this window is closed.
     */
    private ConfigurationCreatedCallback parent;
    /**
     * The configuration being edited, changed in place by the form, the dialogs and the area
     * panel. Only Salvar writes it to disk.
     */
    private Configuracao config;
    /**
     * The image as loaded, never modified. Each refresh starts from a clone of it.
     */
    private Mat original;
    /**
     * The latest pre-processed image. The delimiter dialog works on it, and it is shown when there
     * is no crop.
     */
    private Mat preProcessada;
    /**
     * The perspective crop from the last refresh. It is null when no corner setup exists or the
     * four corners were not found, and Testar refuses to run in that case.
     */
    private Mat recorte;
    /**
     * The list entry opened by Editar. The dialog's answer arrives later through
     * updateColorInterval, which needs this reference to find the entry's position.
     */
    private ColorInterval intervaloEditado;
    private ScrollImagePanel imgPanel;
    /**
     * Kept so that the same dispatcher object can be unregistered when the window closes.
     */
    private KeyEventDispatcher dispatcher;

    /**
     * A dispatcher registered with the global focus manager sees keys for every window of the
     * program. That is why it acts only while this editor is active.
     */
    private class AtualizarDispatcher implements KeyEventDispatcher {

        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                if (e.getKeyCode() == KeyEvent.VK_F5) {
                    if (isActive()) {
                        atualizar.doClick();
                    }
                }
            }
            // Returning false lets the key event continue to its normal target, so F5 is not
            // swallowed.
            return false;
        }
    }

    public EditorDeConfiguracao(ConfigurationCreatedCallback parent, Mat image) {
        this(parent, image, new Configuracao());
    }

    public EditorDeConfiguracao(ConfigurationCreatedCallback parent, Mat image, Configuracao config) {
        // Widgets must exist before the configuration is loaded into them and before atualizar is
        // referenced by the dispatcher.
        initComponents();
        this.parent = parent;
        this.original = image;
        this.config = config;
        dispatcher = new AtualizarDispatcher();
        // The dispatcher stays registered with the focus manager until formWindowClosed removes
        // it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);

        try {
            // The panel starts with a 1x1 image read from a resource next to this class. The first
            // refresh below replaces it with the real preview.
            imgPanel = new ScrollImagePanel(ImageIO.read(this.getClass().getResourceAsStream("1x1-00000000.png")), this, false);
        } catch (IOException ex) {
            Logger.getLogger(EditorDeConfiguracao.class.getName()).log(Level.SEVERE, null, ex);
        }
        imgPanel.setBotao(novaArea);
        imgPanel.setEdc(this);
        // The panel receives the configuration's own area list, so the combo box indexes built
        // from that list also address the panel's areas.
        imgPanel.setAreas(config.getAreasDeInteresse());
        jSplitPane1.setRightComponent(imgPanel);

        intervalos.getModel().setCores(config.getCores());
        // The fields must be filled from the configuration before the refresh below. Otherwise
        // aplicaCampos would copy the widgets' defaults over the loaded values.
        preencheCampos();
        updateComboBoxContent();
        // The initial refresh applies the fields, builds the pre-processed image and the crop, and
        // shows the result.
        atualizarActionPerformed(null);
    }

    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        nome = new JTextField();
        jLabel2 = new JLabel();
        // The selected index is what gets stored as the identification mode, so this order fixes
        // the meaning of the saved numbers.
        modo = new JComboBox<>(new String[] { "Pasta e contador", "Nome do arquivo", "Pasta e nome do arquivo" });
        jLabel3 = new JLabel();
        // The index is stored as the rotation setting: 0 for none, 1 and 2 for the two directions.
        // Reordering the entries would change what saved configurations mean.
        rotacao = new JComboBox<>(new String[] { "Não rotacionar", "90° horário", "90° anti-horário" });
        redimensionar = new JCheckBox();
        largura = new JSpinner();
        luminosidade = new JCheckBox();
        intensidade = new JSpinner();
        delimitadores = new JButton();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        intervalos = new IntervalList();
        jPanel4 = new JPanel();
        adicionarCor = new JButton();
        editarCor = new JButton();
        removerCor = new JButton();
        jPanel5 = new JPanel();
        novaArea = new JToggleButton();
        areas = new JComboBox<>();
        editarArea = new JButton();
        removerArea = new JButton();
        jPanel6 = new JPanel();
        atualizar = new JButton();
        testar = new JButton();
        salvar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Editor de configuração");
        setMinimumSize(new Dimension(1000, 680));
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jSplitPane1.setBorder(null);
        // A divider fixed at 460 pixels that cannot be dragged, because it has zero size and the
        // split pane is disabled.
        jSplitPane1.setDividerLocation(460);
        jSplitPane1.setDividerSize(0);
        jSplitPane1.setEnabled(false);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Configuração"));
        jPanel2.setLayout(new GridLayout(0, 2, 5, 5));

        jLabel1.setText("Nome");
        jLabel2.setText("Identificação");
        jLabel3.setText("Rotação");
        redimensionar.setText("Redimensionar");
        // The width runs from 50 to 10000 in steps of 10 and starts at 1000. The light-filter
        // intensity below runs from 0 to 255.
        largura.setModel(new SpinnerNumberModel(1000, 50, 10000, 10));
        luminosidade.setText("Filtro de luz");
        intensidade.setModel(new SpinnerNumberModel(50, 0, 255, 1));

        delimitadores.setIcon(new ImageIcon(getClass().getResource("/gui/img/cut_red.png")));
        delimitadores.setText("Delimitadores...");
        delimitadores.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delimitadoresActionPerformed(evt);
            }
        });

        jPanel2.add(jLabel1);
        jPanel2.add(nome);
        jPanel2.add(jLabel2);
        jPanel2.add(modo);
        jPanel2.add(jLabel3);
        jPanel2.add(rotacao);
        jPanel2.add(redimensionar);
        jPanel2.add(largura);
        jPanel2.add(luminosidade);
        jPanel2.add(intensidade);
        jPanel2.add(delimitadores);

        jPanel3.setBorder(BorderFactory.createTitledBorder("Intervalos de cores"));
        jPanel3.setLayout(new BorderLayout());
        jScrollPane1.setViewportView(intervalos);
        jScrollPane1.setPreferredSize(new Dimension(300, 130));

        adicionarCor.setIcon(new ImageIcon(getClass().getResource("/gui/img/add.png")));
        adicionarCor.setText("Adicionar");
        adicionarCor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adicionarCorActionPerformed(evt);
            }
        });

        editarCor.setIcon(new ImageIcon(getClass().getResource("/gui/img/pencil.png")));
        editarCor.setText("Editar");
        editarCor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editarCorActionPerformed(evt);
            }
        });

        removerCor.setText("Remover");
        removerCor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removerCorActionPerformed(evt);
            }
        });

        jPanel4.setLayout(new GridLayout(1, 3, 5, 5));
        jPanel4.add(adicionarCor);
        jPanel4.add(editarCor);
        jPanel4.add(removerCor);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        jPanel3.add(jPanel4, BorderLayout.SOUTH);

        jPanel5.setBorder(BorderFactory.createTitledBorder("Áreas de interesse"));
        jPanel5.setLayout(new GridLayout(0, 2, 5, 5));

        novaArea.setIcon(new ImageIcon(getClass().getResource("/gui/img/shape_handles.png")));
        novaArea.setText("Nova área");
        novaArea.setToolTipText("Arraste sobre a imagem para desenhar a área");

        editarArea.setIcon(new ImageIcon(getClass().getResource("/gui/img/pencil.png")));
        editarArea.setText("Editar área");
        editarArea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editarAreaActionPerformed(evt);
            }
        });

        removerArea.setText("Remover área");
        removerArea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removerAreaActionPerformed(evt);
            }
        });

        jPanel5.add(novaArea);
        jPanel5.add(areas);
        jPanel5.add(editarArea);
        jPanel5.add(removerArea);

        atualizar.setIcon(new ImageIcon(getClass().getResource("/gui/img/arrow_refresh.png")));
        atualizar.setText("Atualizar (F5)");
        atualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                atualizarActionPerformed(evt);
            }
        });

        testar.setIcon(new ImageIcon(getClass().getResource("/gui/img/color_wheel.png")));
        testar.setText("Testar");
        testar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testarActionPerformed(evt);
            }
        });

        salvar.setIcon(new ImageIcon(getClass().getResource("/gui/img/accept.png")));
        salvar.setText("Salvar");
        salvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                salvarActionPerformed(evt);
            }
        });

        jPanel6.setLayout(new GridLayout(1, 3, 5, 5));
        jPanel6.add(atualizar);
        jPanel6.add(testar);
        jPanel6.add(salvar);

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
        jPanel1.add(jPanel2);
        jPanel1.add(jPanel3);
        jPanel1.add(jPanel5);
        jPanel1.add(jPanel6);

        jSplitPane1.setLeftComponent(jPanel1);
        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Preenche os campos com os valores da configuração.
     */

    private void preencheCampos() {
        nome.setText(config.getNome());
        // The stored values are used directly as combo indexes. A value outside 0 to 2 makes
        // setSelectedIndex throw.
        modo.setSelectedIndex(config.getModoIdentificarImagem());
        rotacao.setSelectedIndex(config.getRotate());
        redimensionar.setSelected(config.isResize());
        largura.setValue(config.getDesiredWidth());
        luminosidade.setSelected(config.isLuminosityFilter());
        intensidade.setValue(config.getLumFilterIntensity());
    }

    /**
     * Leva os valores dos campos para a configuração.
     */

    private void aplicaCampos() {
        // The name is trimmed, so a name made only of spaces counts as empty when saving.
        config.setNome(nome.getText().trim());
        config.setModoIdentificarImagem(modo.getSelectedIndex());
        config.setRotate(rotacao.getSelectedIndex());
        config.setResize(redimensionar.isSelected());
        // Both spinners use integer number models, so the casts from getValue are to Integer.
        config.setDesiredWidth((int) largura.getValue());
        config.setLuminosityFilter(luminosidade.isSelected());
        config.setLumFilterIntensity((int) intensidade.getValue());
    }

    /**
     * A imagem mostrada: a recortada pelos delimitadores ou, enquanto ela não existir, a pré-processada.
     */

    private Mat imagemExibida() {
        return recorte != null ? recorte : preProcessada;
    }

    private void atualizarActionPerformed(ActionEvent evt) {
        aplicaCampos();
        // preProcessImage returns nothing and its result is read back from the Mat it was given.
        // Cloning keeps the original intact, so steps such as a rotation do not pile up over
        // repeated refreshes.
        preProcessada = original.clone();
        ImgUtil.preProcessImage(preProcessada, config);
        // The old crop is dropped first, so a failed corner search shows the pre-processed image
        // instead of a stale crop.
        recorte = null;
        if (config.getCornerSetup() != null) {
            recorte = ImgUtil.getPerspectiveTransform(preProcessada, config.getCornerSetup());
            if (recorte == null) {
                // The message does not stop the refresh: the preview falls back to the
                // pre-processed image, and Testar stays blocked.
                JOptionPane.showMessageDialog(this, "Os quatro delimitadores não foram encontrados nesta imagem.");
            }
        }
        imgPanel.setImage(ImgUtil.mat2BufferedImage(imagemExibida()));
    }

    private void delimitadoresActionPerformed(ActionEvent evt) {
        // The delimiter dialog gets the uncropped pre-processed image, the same one
        // getPerspectiveTransform searches for corners. It also gets the current setup, which may
        // be null.
        new ConfiguradorDeDelimitadores(this, preProcessada, config.getCornerSetup()).setVisible(true);
    }

    private void adicionarCorActionPerformed(ActionEvent evt) {
        // Colours are picked on the displayed image, the crop when there is one, which is also the
        // image Testar measures.
        new DeterminadorIntervaloCor(this, imagemExibida()).setVisible(true);
    }

    private void editarCorActionPerformed(ActionEvent evt) {
        // The selection is kept in a field because the dialog is a separate window that answers
        // later, after the selection may have changed.
        intervaloEditado = (ColorInterval) intervalos.getSelectedValue();
        if (intervaloEditado != null) {
            new DeterminadorIntervaloCor(this, imagemExibida(), intervaloEditado).setVisible(true);
        }
    }

    private void removerCorActionPerformed(ActionEvent evt) {
        int i = intervalos.getSelectedIndex();
        if (i >= 0) {
            // The selection is cleared before the entry is removed, so no selection is left at an
            // index that the removal shifts or drops.
            intervalos.clearSelection();
            intervalos.getModel().removeColorInterval(i);
            intervalos.getModel().updateColors();
        }
    }

    private void editarAreaActionPerformed(ActionEvent evt) {
        int i = areas.getSelectedIndex();
        if (i >= 0) {
            // Combo indexes match list positions because updateComboBoxContent adds names in list
            // order. Passing false makes Cancel in that window restore the area instead of
            // removing it.
            new AreaDeInteresse(config.getAreasDeInteresse().get(i), imgPanel, false).setVisible(true);
        }
    }

    private void removerAreaActionPerformed(ActionEvent evt) {
        int i = areas.getSelectedIndex();
        if (i >= 0) {
            imgPanel.removeFromAreas(config.getAreasDeInteresse().get(i));
        }
    }

    private void testarActionPerformed(ActionEvent evt) {
        // Testing needs both a crop and at least one colour interval; each missing requirement
        // gets its own message.
        if (recorte == null) {
            JOptionPane.showMessageDialog(this, "Defina os delimitadores e atualize a imagem antes de testar.");
        }
        else if (config.getCores().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Adicione ao menos um intervalo de cor antes de testar.");
        }
        else {
            ImgUtil.calculateArea(recorte, config, true);
        }
    }

    private void salvarActionPerformed(ActionEvent evt) {
        // The fields are applied before the checks, so the name test sees the text currently
        // typed.
        aplicaCampos();
        if (config.getNome().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Informe o nome da configuração.");
            return;
        }
        if (config.getCornerSetup() == null) {
            JOptionPane.showMessageDialog(this, "Defina os delimitadores antes de salvar.");
            return;
        }
        try {
            // The file is named after the configuration. Saving under an existing name overwrites
            // that file, and renaming writes a new file alongside the old one.
            XMLUtil.objectToXMLFile(config);
            // The window is disposed only after a successful write. Disposing triggers
            // windowClosed, so the parent is notified by formWindowClosed.
            dispose();
        } catch (JAXBException ex) {
            Logger.getLogger(EditorDeConfiguracao.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Erro ao salvar a configuração (" + ex.getMessage() + ").");
        }
    }

    /*
     * Ao fechar, salvando ou não, a lista da tela principal é relida dos arquivos, de modo que
     * alterações não salvas não sejam usadas no processamento.
     */
    private void formWindowClosed(WindowEvent evt) {
        // Unregistering stops the global dispatcher from reaching this disposed editor when F5 is
        // pressed.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
        if (parent != null) {
            parent.configurationCreated();
        }
    }

    @Override
    public void updateCornerSetup(CornerSetup cs) {
        // The new corner setup is stored and the preview rebuilt at once. The rebuild also copies
        // the current field values into the configuration.
        config.setCornerSetup(cs);
        atualizarActionPerformed(null);
    }

    @Override
    public void updateColorInterval(ColorInterval ci, boolean isNew) {
        // New means the dialog was opened without an initial interval, from Adicionar.
        if (isNew) {
            intervalos.getModel().addColorInterval(ci);
        }
        else {
            // o diálogo devolve um novo objeto (uma cópia do intervalo, ou um recomeçado com Limpar)
            int i = config.getCores().indexOf(intervaloEditado);
            // If the edited entry is no longer in the list, for example because it was removed
            // while the dialog was open, the returned interval is dropped.
            if (i >= 0) {
                config.getCores().set(i, ci);
            }
            intervalos.getModel().updateColors();
        }
    }

    /**
     * Atualiza a lista de áreas de interesse, pelo nome.
     */

    public void updateComboBoxContent() {
        // The selection is kept by index across the rebuild. Example: with three areas and the
        // third selected, removing one leaves two items. Index 2 is then out of range, and the
        // first item stays selected, since the combo's default model selects the first element it
        // receives.
        int i = areas.getSelectedIndex();
        areas.removeAllItems();
        for (InterestArea ia : config.getAreasDeInteresse()) {
            areas.addItem(ia.getNome());
        }
        if (i >= 0 && i < areas.getItemCount()) {
            areas.setSelectedIndex(i);
        }
    }

    private JButton adicionarCor;
    private JComboBox<String> areas;
    private JButton atualizar;
    private JButton delimitadores;
    private JButton editarArea;
    private JButton editarCor;
    private JSpinner intensidade;
    private IntervalList intervalos;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JCheckBox luminosidade;
    private JSpinner largura;
    private JComboBox<String> modo;
    private JTextField nome;
    private JToggleButton novaArea;
    private JCheckBox redimensionar;
    private JButton removerArea;
    private JButton removerCor;
    private JComboBox<String> rotacao;
    private JButton salvar;
    private JButton testar;

}
