/*
 * Main window of a desktop tool that measures areas in images with OpenCV. The user picks a data
 * source (one image, a folder of images, or a folder whose subfolders hold images) and a saved
 * configuration from the list, then starts one of two runs. Each run resets the shared result
 * fields and hands the work to a background thread. That thread reads every image with
 * Imgcodecs.imread, preprocesses and perspective-corrects it through ImgUtil, and measures either
 * the whole corrected image or each interest area of the configuration, logging each area in cm^2.
 * A completion task on the event thread then unlocks the buttons and, for interest areas, opens
 * the results table. When export is ticked, the rows collected in exportLista go to a spreadsheet
 * through XLSUtil at the end of the thread.
 */
package gui;

import data.AIProcessRow;
import data.AIProcessTableModel;
import data.Configuracao;
import data.InterestArea;
import data.SheetRow;
import data.XLSUtil;
import data.XMLUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Implements ConfigurationCreatedCallback, whose configurationCreated reloads the configuration
 * list. Every EditorDeConfiguracao this window opens receives the window itself as its first
 * argument.
 */
public class TelaPrincipal extends javax.swing.JFrame implements ConfigurationCreatedCallback {
    /**
     * The image file or folder chosen as the data source. It is null until the user picks one, and
     * it is reset to null when a radio switch makes it mismatch the mode. The edit and process
     * paths all read it, and the buttons that need it stay disabled while it is null.
     */
    private File currentFile;
    
    /** Creates new form telaPrincipal */
    public TelaPrincipal() {
        currentFile = null;
        // Components must exist before loadConfigs fills lista and before the selection listener
        // below is attached to it.
        initComponents();
        
        loadConfigs();
        // Recomputes the buttons whenever the selected configuration changes. Editing needs a
        // source; both runs also need no run in progress. With no selection (index -1) all three
        // are turned off. updateFileField applies the same rule when the source changes instead.
        lista.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if(lista.getSelectedIndex()>=0) {
                    editarBtn.setEnabled(currentFile != null);
                    process.setEnabled(currentFile != null && !processando);
                    process2.setEnabled(currentFile != null && !processando);
                } else {
                    editarBtn.setEnabled(false);
                    process.setEnabled(false);
                    process2.setEnabled(false);
                }
            }
        });
        
        // Modal notice shown during construction. main calls setVisible only after the constructor
        // returns, so the frame appears only once this dialog is dismissed.
        JOptionPane.showMessageDialog(this, "<html><b>Atenção</b><br><br>Esta é uma versão experimental e não deve ser redistribuída.<br>A exportação está apenas parcialmente funcional.<br><br>-- Autor (autor@exemplo.example)</html>");        
    }
    
    /**
     * One filter instance shared by every open-file dialog. Those dialogs turn off the all-files
     * option, so only what this filter accepts can be picked.
     */
    private static ImageFilter imgFilter = new ImageFilter();
    /**
     * Time-of-day stamp put in front of each log line, for example [14:05:09].
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Areas are logged with exactly six decimals; an area of 1.5 is printed as 1.500000.
     */
    private DecimalFormat df = new DecimalFormat("0.000000");
    /**
     * Spreadsheet rows collected during a run. Each run start replaces it with a new list; rows
     * are added only while checkExportar is ticked, and the list is written once at the end of the
     * worker thread.
     */
    private List<SheetRow> exportLista;
    /**
     * True from the moment a run starts until its completion task runs on the event thread. Both
     * enabling rules consult it, so no second run can be started from the list or the source
     * selector meanwhile.
     */
    private boolean processando = false;
    /**
     * Rows produced by the interest-area run, shown by mostraResultados afterwards. Only
     * process2ActionPerformed creates a new model, so the whole-image run leaves it untouched.
     */
    private AIProcessTableModel resultados;
    
    /**
     * Converts each file that XMLUtil.readDirectory returns into a Configuracao and appends it to
     * the list model in that order. List indices therefore match the indices of
     * clm.getConfiguracoes(), which every handler uses to look up the selected configuration. It
     * never clears the model, which is why configurationCreated empties it first.
     */
    private void loadConfigs() {
        File[] arquivos = XMLUtil.readDirectory();
        // The cast holds because initComponents creates lista as a ConfigList even though the
        // field is typed JList<String>.
        ConfigListModel clm = ((ConfigList)lista).getModel();
        for(File arquivo : arquivos) {
            Configuracao c = XMLUtil.XMLFileToObject(arquivo);
            clm.addConfiguracao(c);
        }
    }
    
    /**
     * Folder chooser that starts at the remembered defaultDir, or at the working directory "." on
     * first use. It returns the chosen folder, or null when the user cancels.
     */
    private File showOpenDirectoryDialog() {
        Preferences pref = Preferences.userRoot().node(TelaPrincipal.class.getName());
        JFileChooser chooser = new JFileChooser();   
        String path = pref.get("defaultDir", ".");
        chooser.setCurrentDirectory(new File(path));
        chooser.setDialogTitle("Escolher pasta");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) { 
            // Stores the parent of the chosen folder, so the next dialog opens one level above it.
            // For example, choosing /fotos/lote1 saves /fotos.
            pref.put("defaultDir", chooser.getSelectedFile().getParentFile().getAbsolutePath());            
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }
    
    /* Mostra o diálogo de abrir arquivo e retorna um objeto File, ou null se o usuário
     cancelar a operação.
    */
    public static File showOpenFileDialog(JFrame parent) {
        // Passes no directory, so the remembered defaultDir decides where the chooser opens.
        return showOpenFileDialog(parent, null);
    }
    
    /**
     * An explicit directory, as passed by the configuration buttons when the source is a folder,
     * overrides the remembered default. On approval the file's parent becomes the new default and
     * the file is returned; cancel returns null.
     */
    public static File showOpenFileDialog(JFrame parent, File directory) {
        JFileChooser fileChooser = new JFileChooser();
        // Same preferences node as the other two dialogs (keyed by this class name), so all three
        // read and write a single defaultDir value.
        Preferences pref = Preferences.userRoot().node(TelaPrincipal.class.getName());
        if(directory==null) {
            String path = pref.get("defaultDir", ".");
            fileChooser.setCurrentDirectory(new File(path));
        } else {
            fileChooser.setCurrentDirectory(directory);
        }
        // Only the image filter is offered, because the all-files entry is turned off on the next
        // call.
        fileChooser.addChoosableFileFilter(imgFilter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        int option = fileChooser.showOpenDialog(parent);
        if (option==JFileChooser.APPROVE_OPTION) {
            pref.put("defaultDir", fileChooser.getSelectedFile().getParentFile().getAbsolutePath());
            return fileChooser.getSelectedFile();
        } else {
            return null;
        }
    }
    
    /* Mostra o diálogo de salvar arquivo e retorna um objeto File, ou null se o usuário
     cancelar a operação.
    */
    public static File showSaveFileDialog(JFrame parent) {
        // No file filter is installed, so any name can be typed here.
        // selecionarExportarActionPerformed appends the spreadsheet extension afterwards.
        JFileChooser fileChooser = new JFileChooser();
        Preferences pref = Preferences.userRoot().node(TelaPrincipal.class.getName());
        String path = pref.get("defaultDir", ".");
        fileChooser.setCurrentDirectory(new File(path));        
        int option = fileChooser.showSaveDialog(parent);
        if(option==JFileChooser.APPROVE_OPTION) {
            // As in the open dialogs, the parent of the chosen target becomes the shared default
            // folder.
            pref.put("defaultDir", fileChooser.getSelectedFile().getParentFile().getAbsolutePath());
            return fileChooser.getSelectedFile();            
        } else {
            return null;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        rad1 = new javax.swing.JRadioButton();
        rad2 = new javax.swing.JRadioButton();
        rad3 = new javax.swing.JRadioButton();
        arquivo = new javax.swing.JTextField();
        selecionar = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Created as ConfigList although the field is declared as JList<String>; every model
        // access in this class casts back to ConfigList to reach ConfigListModel.
        lista = new ConfigList();
        jLabel1 = new javax.swing.JLabel();
        novacBtn = new javax.swing.JButton();
        editarBtn = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        process = new javax.swing.JButton();
        process2 = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        limpar = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        log = new javax.swing.JTextArea();
        jPanel4 = new javax.swing.JPanel();
        exportar = new javax.swing.JTextField();
        selecionarExportar = new javax.swing.JButton();
        checkExportar = new javax.swing.JCheckBox();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();

        // Closing the window ends the JVM, the same effect as the Sair menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("PAImagem");
        // Lower bound on the window size. pack() later sizes the frame from the layout's preferred
        // sizes.
        setMinimumSize(new java.awt.Dimension(730, 468));

        jSplitPane1.setBorder(null);
        // A zero-width divider leaves no visible handle between the two halves of the split pane.
        jSplitPane1.setDividerSize(0);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Fonte de dados"));

        // The three radio buttons share buttonGroup1, so selecting one deselects the others.
        // Single-file mode (rad1) is selected at startup.
        buttonGroup1.add(rad1);
        rad1.setSelected(true);
        rad1.setText("Arquivo individual");
        // Each mode handler drops currentFile when it no longer matches the new mode, a file
        // versus a folder.
        rad1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rad1ActionPerformed(evt);
            }
        });

        buttonGroup1.add(rad2);
        rad2.setText("Pasta de arquivos de imagens");
        rad2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rad2ActionPerformed(evt);
            }
        });

        buttonGroup1.add(rad3);
        rad3.setText("Pasta com subpastas de arquivos de imagens");
        rad3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rad3ActionPerformed(evt);
            }
        });

        // Read-only, so the source path can only change through the Selecionar dialog and
        // updateFileField.
        arquivo.setEditable(false);

        selecionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/folder_image.png")));
        selecionar.setText("Selecionar");
        selecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selecionarActionPerformed(evt);
            }
        });

        // Horizontal layout: the path field stretches beside the Selecionar button, and the radio
        // buttons are stacked at the left edge.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(arquivo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(selecionar))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(rad1)
                            .addComponent(rad2)
                            .addComponent(rad3))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertical layout: the three radio buttons are stacked with unrelated gaps, with the path
        // field and button row below them.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rad1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rad2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rad3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(selecionar)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(arquivo))
                .addContainerGap())
        );

        // The configuration list scrolls inside jScrollPane1, so long lists stay within the left
        // column.
        jScrollPane1.setViewportView(lista);

        jLabel1.setText("Configurações");

        // Disabled until a source exists; updateFileField is the only code that turns it on.
        novacBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/add.png")));
        novacBtn.setText("Nova configuração");
        novacBtn.setEnabled(false);
        novacBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                novacBtnActionPerformed(evt);
            }
        });

        // Enabled only while both a configuration is selected and a source is set.
        editarBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/pencil.png")));
        editarBtn.setText("Editar configuração");
        editarBtn.setEnabled(false);
        editarBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editarBtnActionPerformed(evt);
            }
        });

        // Left column: the source panel, the label and the list share one width (default 324 for
        // the list), with the two configuration buttons pushed to opposite edges below.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel1)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(novacBtn)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(editarBtn)))
                .addContainerGap())
        );
        // The list takes the spare vertical space (preferred 220), while the source panel keeps
        // its preferred height.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(novacBtn)
                    .addComponent(editarBtn))
                .addContainerGap())
        );

        // Left half of the split holds the source and configuration controls; the right half gets
        // the toolbar, log and export panel.
        jSplitPane1.setLeftComponent(jPanel2);

        // A fixed toolbar, so the run buttons cannot be dragged out of the window.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        process.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/resultset_next.png")));
        process.setText("Processar");
        // Both run buttons start disabled, because neither a configuration nor a source is chosen
        // yet.
        process.setEnabled(false);
        process.setFocusable(false);
        process.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        process.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        process.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                processActionPerformed(evt);
            }
        });
        jToolBar1.add(process);

        process2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/shape_handles.png")));
        process2.setText("Área de Interesse");
        process2.setEnabled(false);
        process2.setFocusable(false);
        process2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        process2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        process2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                process2ActionPerformed(evt);
            }
        });
        jToolBar1.add(process2);
        // The separator sets Limpar apart from the two run buttons.
        jToolBar1.add(jSeparator1);

        limpar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/page_white_gear.png")));
        limpar.setText("Limpar");
        limpar.setFocusable(false);
        limpar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        limpar.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        limpar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                limparActionPerformed(evt);
            }
        });
        jToolBar1.add(limpar);

        // Read-only, so only the log(String) method adds text to it.
        log.setEditable(false);
        log.setColumns(20);
        log.setRows(5);
        jScrollPane3.setViewportView(log);

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Exportar dados"));

        // Read-only; only selecionarExportarActionPerformed fills it, and the worker thread reads
        // it to build the export file.
        exportar.setEditable(false);
        exportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportarActionPerformed(evt);
            }
        });

        selecionarExportar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/img/table_go.png")));
        selecionarExportar.setText("Selecionar");
        selecionarExportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selecionarExportarActionPerformed(evt);
            }
        });

        checkExportar.setText("Exportar para o arquivo");
        // Stays disabled until an export target has been chosen.
        checkExportar.setEnabled(false);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(checkExportar)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(exportar)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selecionarExportar)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(checkExportar)
                            .addComponent(exportar, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(selecionarExportar, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );

        // Right half: the toolbar and the log span the full width, and the export panel is inset
        // by container gaps.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The log keeps a fixed preferred height of 316, and the export panel sits below it at its
        // preferred height.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 316, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jSplitPane1.setRightComponent(jPanel3);

        jMenu1.setText("Arquivo");

        // Alt+F4 triggers Sair, which ends the program.
        jMenuItem2.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.ActionEvent.ALT_MASK));
        jMenuItem2.setText("Sair");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu3.setText("Utilitários");

        // Opens the MatrizDeCirculos window through jMenuItem3ActionPerformed.
        jMenuItem3.setText("Leitura de imagem matrizada");
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem3);

        jMenuBar1.add(jMenu3);

        jMenu2.setText("Ajuda");

        // F11 with no modifier opens the Sobre dialog.
        jMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F11, 0));
        jMenuItem1.setText("Sobre");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem1);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        // pack sizes the frame from the layouts, then the frame is centred on the screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The editor needs an image to draw on. For a folder source it asks for an image inside that
     * folder; for a file source it uses the file itself. An image that reads as an empty Mat shows
     * an error instead of opening the editor. currentFile is non-null here because the button is
     * enabled only when a source exists.
     */
    private void novacBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_novacBtnActionPerformed
        if(currentFile.isDirectory()) {
            // Opens the chooser inside the source folder instead of the remembered default
            // directory.
            File f = TelaPrincipal.showOpenFileDialog(this, currentFile);
            if(f!=null) {
                Mat mat = Imgcodecs.imread(f.getAbsolutePath());
                if(mat!=null && !mat.empty()) {
                    // A new configuration has no base, so only the window and the image are
                    // passed.
                    EditorDeConfiguracao ed = new EditorDeConfiguracao(this, mat);
                    ed.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(this, "Erro ao abrir o arquivo de imagem.");
                }
            }
        } else {
            File f = currentFile;
            Mat mat = Imgcodecs.imread(f.getAbsolutePath());
            if(mat!=null && !mat.empty()) {
                EditorDeConfiguracao ed = new EditorDeConfiguracao(this, mat);
                ed.setVisible(true);
            } else {
                JOptionPane.showMessageDialog(this, "Erro ao abrir o arquivo de imagem.");
            }
        }
    }//GEN-LAST:event_novacBtnActionPerformed

    /**
     * Single-file mode asks for an image; both folder modes ask for a directory. A cancelled
     * dialog returns null, which clears the source and disables the dependent buttons through
     * updateFileField.
     */
    private void selecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selecionarActionPerformed
        if(rad1.isSelected()) {
            currentFile = showOpenFileDialog(this);
        } else {
            currentFile = showOpenDirectoryDialog();
        }
        updateFileField();
    }//GEN-LAST:event_selecionarActionPerformed

    /**
     * Switching to single-file mode drops a folder chosen under a folder mode. A file already
     * chosen is kept.
     */
    private void rad1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rad1ActionPerformed
        if(currentFile!=null && currentFile.isDirectory()) {
            currentFile = null;
            updateFileField();
        }
    }//GEN-LAST:event_rad1ActionPerformed

    /**
     * Switching to a folder mode drops a single file. A folder chosen earlier is kept, so moving
     * between rad2 and rad3 preserves the source.
     */
    private void rad2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rad2ActionPerformed
        if(currentFile!=null && !currentFile.isDirectory()) {
            currentFile = null;
            updateFileField();
        }
    }//GEN-LAST:event_rad2ActionPerformed

    private void rad3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rad3ActionPerformed
        // Both folder modes need a directory, so rad3 applies exactly the rad2 rule.
        rad2ActionPerformed(evt);
    }//GEN-LAST:event_rad3ActionPerformed

    /**
     * Follows the same image choice as novacBtnActionPerformed, but the editor also receives the
     * selected configuration. The selected list index is used as an index into
     * clm.getConfiguracoes(), relying on the order set by loadConfigs.
     */
    private void editarBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editarBtnActionPerformed
        // getSelectedIndex returns -1 when nothing is selected, and then nothing happens.
        final int i = lista.getSelectedIndex();
        if(i>=0) {
            ConfigListModel clm = ((ConfigList)lista).getModel();            
            if(currentFile.isDirectory()) {
                File f = TelaPrincipal.showOpenFileDialog(this, currentFile);
                if(f!=null) {
                    Mat mat = Imgcodecs.imread(f.getAbsolutePath());
                    if(mat!=null && !mat.empty()) {
                        EditorDeConfiguracao ed = new EditorDeConfiguracao(this, mat, clm.getConfiguracoes().get(i));
                        ed.setVisible(true);
                    } else {
                        JOptionPane.showMessageDialog(this, "Erro ao abrir o arquivo de imagem.");
                    }
                }
            } else {
                File f = currentFile;                
                Mat mat = Imgcodecs.imread(f.getAbsolutePath());
                if(mat!=null && !mat.empty()) {
                    EditorDeConfiguracao ed = new EditorDeConfiguracao(this, mat, clm.getConfiguracoes().get(i));
                    ed.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(this, "Erro ao abrir o arquivo de imagem.");
                }
            }            
        }
    }//GEN-LAST:event_editarBtnActionPerformed

    private void limparActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_limparActionPerformed
        // Empties the log view only; collected results and export rows stay as they are.
        log.setText("");
    }//GEN-LAST:event_limparActionPerformed

    /**
     * Starts a whole-image run for the selected configuration. The export list and the lastDir
     * counters are reset before the index check, so a click with nothing selected still discards
     * the rows of the previous run.
     */
    private void processActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_processActionPerformed
        exportLista = new ArrayList<>();
        lastDir = "";
        lastDirCount = 0;
        final int i = lista.getSelectedIndex();
        if(i>=0) {
            // Locks out another run and the export toggle until the completion task below restores
            // them.
            processando = true;
            process.setEnabled(false);
            process2.setEnabled(false);
            this.checkExportar.setEnabled(false);
            //Rodando em uma thread separada para evitar que a
            //fila de eventos do Swing seja travada
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // i is final, so the Runnable captures the index taken at click time; changing
                    // the list selection during the run does not affect it.
                    processaEmThread(i);
                    //os componentes do Swing são atualizados na fila de eventos
                    java.awt.EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            processando = false;
                            process.setEnabled(true);
                            process2.setEnabled(true);
                            // Re-enabled only when an export path exists; the checkbox keeps the
                            // ticked state it had before the run.
                            if(exportar.getText().length()>0) {
                                checkExportar.setEnabled(true);
                            }
                            log("-- Fim de processamento.");
                        }
                    });
                }
            });
            t.start();
        }        
    }//GEN-LAST:event_processActionPerformed

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        // Ends the JVM immediately, as the EXIT_ON_CLOSE setting does when the window closes.
        System.exit(0);
    }//GEN-LAST:event_jMenuItem2ActionPerformed

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        JOptionPane.showMessageDialog(this, "PAImagem 0.3 - versão de teste aberto\nwww.projeto.example\npor Autor Exemplo <autor@exemplo.example>");
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    /**
     * Choosing a target enables and ticks export. Cancelling clears the path, unticks export and
     * disables the checkbox, so a run will not export.
     */
    private void selecionarExportarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selecionarExportarActionPerformed
        File f = showSaveFileDialog(this);
        if(f!=null) {
            String to = f.getAbsolutePath();
            //Os dados estão sendo exportados para XLS apenas, necessitando adicionar
            //a extensão ao nome do arquivo após a seleção (identifcado por tmp)
            String tmp = to.toLowerCase();
            // Case-insensitive check: "dados" becomes "dados.xlsx", while "Dados.XLS" and "x.xlsx"
            // are kept as they are.
            if(!tmp.endsWith(".xls") && !tmp.endsWith(".xlsx")) {
                to = to+".xlsx";
            }            
            exportar.setText(to);
            checkExportar.setEnabled(true);
            checkExportar.setSelected(true);
        } else {
            exportar.setText("");
            checkExportar.setEnabled(false);
            checkExportar.setSelected(false);
        }
    }//GEN-LAST:event_selecionarExportarActionPerformed

    private void exportarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportarActionPerformed
        
    }//GEN-LAST:event_exportarActionPerformed

    /**
     * Interest-area counterpart of processActionPerformed. It also creates a fresh
     * AIProcessTableModel, which processaAreasDeInteresse fills and mostraResultados shows when
     * the run ends.
     */
    private void process2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_process2ActionPerformed
        exportLista = new ArrayList<>();
        resultados = new AIProcessTableModel();
        lastDir = "";
        lastDirCount = 0;
        final int i = lista.getSelectedIndex();
        if(i>=0) {
            processando = true;
            process.setEnabled(false);
            process2.setEnabled(false);
            this.checkExportar.setEnabled(false);
            //Rodando em uma thread separada para evitar que a
            //fila de eventos do Swing seja travada
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {                    
                    processaSIEmThread(i);
                    //os componentes do Swing são atualizados na fila de eventos
                    java.awt.EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            processando = false;
                            process.setEnabled(true);
                            process2.setEnabled(true);
                            if(exportar.getText().length()>0) {
                                checkExportar.setEnabled(true);
                            }
                            log("-- Fim de processamento.");
                            // Runs on the event thread after the thread has finished, so the table
                            // shows every row of the run; an empty model opens no window.
                            mostraResultados();
                        }
                    });
                }
            });
            t.start();
        }
    }//GEN-LAST:event_process2ActionPerformed

    private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed
        // A new window is created on every click, so several can be open at once.
        new MatrizDeCirculos().setVisible(true);
    }//GEN-LAST:event_jMenuItem3ActionPerformed
    
    /**
     * Runs on the worker thread. In rad1 mode currentFile alone is measured, named with index 1.
     * In rad2 mode each image of the folder is measured, numbered from 1 in listFiles order. In
     * rad3 mode every direct subfolder is visited first, with the number restarting at 1 in each,
     * and then the images lying directly in currentFile, again from 1. Deeper folders are not
     * visited. Export happens once, after every file.
     */
    private void processaSIEmThread(int i) {
        // ImageFNFilter decides which names count as images in both folder modes. The subfolder
        // scan in rad3 lists without it, so that directories are found.
        FilenameFilter filter = new ImageFNFilter();
        ConfigListModel clm = ((ConfigList)lista).getModel();
        if(rad1.isSelected()) {
            // Even a single file gets index 1, which matters only for the folder-plus-counter
            // name.
            processaAreasDeInteresse(clm.getConfiguracoes().get(i), currentFile, getNomeAdequado(clm.getConfiguracoes().get(i), currentFile, 1));            
        } else if(rad2.isSelected()) {
            if(currentFile.isDirectory()) {
                // Numbering follows whatever order listFiles returns; File.listFiles does not
                // promise any sort order.
                File[] arquivos = currentFile.listFiles(filter);
                int index = 1;
                for(File f : arquivos) {
                    processaAreasDeInteresse(clm.getConfiguracoes().get(i), f, getNomeAdequado(clm.getConfiguracoes().get(i), f, index));
                    index++;
                }                
            } else {
                JOptionPane.showMessageDialog(this, "Erro ao ler a pasta: não é uma pasta!");
            }
        } else {
            if(currentFile.isDirectory()) {
                // Unfiltered listing, so subfolders appear. Plain files here fail the isDirectory
                // test and are measured by the filtered pass further down.
                File[] arquivos = currentFile.listFiles();
                for(File dirs : arquivos) {
                    if(dirs.isDirectory()) {
                        File[] sub = dirs.listFiles(filter);
                        //Espera-se que a ordem da lista seja alfanumérica
                        int index = 1;                                                
                        for(File img : sub) {                            
                            processaAreasDeInteresse(clm.getConfiguracoes().get(i), img, getNomeAdequado(clm.getConfiguracoes().get(i), img, index));
                            index++;
                        }
                    }
                }
                // Second pass over images lying directly in the chosen folder, numbered
                // independently of the subfolders.
                arquivos = currentFile.listFiles(filter);
                int index = 1;
                for(File f : arquivos) {
                    processaAreasDeInteresse(clm.getConfiguracoes().get(i), f, getNomeAdequado(clm.getConfiguracoes().get(i), f, index));
                    index++;
                }
            } else {
                JOptionPane.showMessageDialog(this, "Erro ao ler a pasta: não é uma pasta!");
            }
        }
        // The checkbox is read at the end of the run; it was disabled at the start, so its state
        // cannot change mid-run. An IOException goes both to the Java logger and the window log,
        // and the run still completes normally.
        if(checkExportar.isSelected()) {
                File f = new File(exportar.getText());
                log("Exportando dados em Excel->"+f.getName());
                try {
                    XLSUtil.writeToExcell(exportLista, f);
                    log("Exportado com sucesso.");
                } catch (IOException ex) {
                    Logger.getLogger(TelaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                    log("Erro na exportação ("+ex.getMessage()+").");
                }
            }
    }
    
    /**
     * Same traversal and numbering as processaSIEmThread, but each image goes to processaArquivo.
     * Each image gives one measurement over the whole corrected image instead of one per interest
     * area.
     */
    private void processaEmThread(int i) {
        FilenameFilter filter = new ImageFNFilter();
        ConfigListModel clm = ((ConfigList)lista).getModel();
        if(rad1.isSelected()) {
            // In single-file mode currentFile is the image itself, named with index 1.
            processaArquivo(clm.getConfiguracoes().get(i), currentFile, getNomeAdequado(clm.getConfiguracoes().get(i), currentFile, 1));            
        } else if(rad2.isSelected()) {
            if(currentFile.isDirectory()) {
                File[] arquivos = currentFile.listFiles(filter);
                int index = 1;
                for(File f : arquivos) {
                    processaArquivo(clm.getConfiguracoes().get(i), f, getNomeAdequado(clm.getConfiguracoes().get(i), f, index));
                    index++;
                }                
            } else {
                JOptionPane.showMessageDialog(this, "Erro ao ler a pasta: não é uma pasta!");
            }
        } else {
            if(currentFile.isDirectory()) {
                File[] arquivos = currentFile.listFiles();
                for(File dirs : arquivos) {
                    if(dirs.isDirectory()) {
                        File[] sub = dirs.listFiles(filter);
                        //Espera-se que a ordem da lista seja alfanumérica
                        int index = 1;                                                
                        for(File img : sub) {                            
                            processaArquivo(clm.getConfiguracoes().get(i), img, getNomeAdequado(clm.getConfiguracoes().get(i), img, index));
                            index++;
                        }
                    }
                }
                // Images directly in the chosen folder are measured after all subfolders, with
                // numbering restarted at 1.
                arquivos = currentFile.listFiles(filter);
                int index = 1;
                for(File f : arquivos) {
                    processaArquivo(clm.getConfiguracoes().get(i), f, getNomeAdequado(clm.getConfiguracoes().get(i), f, index));
                    index++;
                }
            } else {
                JOptionPane.showMessageDialog(this, "Erro ao ler a pasta: não é uma pasta!");
            }
        }
        // Writes every row gathered by processaArquivo in one call; a failure is logged and the
        // completion task still runs.
        if(checkExportar.isSelected()) {
                File f = new File(exportar.getText());
                log("Exportando dados em Excel->"+f.getName());
                try {
                    XLSUtil.writeToExcell(exportLista, f);
                    log("Exportado com sucesso.");
                } catch (IOException ex) {
                    Logger.getLogger(TelaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                    log("Erro na exportação ("+ex.getMessage()+").");
                }
            }
    }
    
    /**
     * Builds the display name for the log line from the identification mode. Folder plus counter:
     * folder "lote" with index 3 gives "lote3". File only: "a.jpg". Folder and file: "lote_a.jpg".
     * Any other mode returns null, which then appears as "null" in the log text.
     */
    private String getNomeAdequado(Configuracao config, File f, int index) {
        switch(config.getModoIdentificarImagem()) {
            case Configuracao.MODO_NOMEPASTA_E_CONTADOR : return f.getParentFile().getName()+index; //pasta + índice
            case Configuracao.MODO_NOMEARQUIVO: return f.getName(); //arquivo
            case Configuracao.MODO_PASTA_E_NOMEARQUIVO : return f.getParentFile().getName()+"_"+f.getName(); //pasta + arquivo
            default: return null;
        }
    }
    
    /**
     * Running state for folder-plus-counter spreadsheet identifiers across calls within one run.
     * lastDir holds the parent folder name of the previous image, and lastDirCount holds that
     * image's position within the folder. Both process handlers reset them to "" and 0.
     */
    private String lastDir = "";
    private int lastDirCount = 0;
    
    /* Processa todas as áreas de interesse sobre uma imagem
     * Nome: o nome da imagem para exibição no log (exemplo: área_de_interesse_area
     * provavelmente derivado do nome do arquivo.     
     */        
    public void processaAreasDeInteresse(Configuracao config, File f, String nome) {
        // The image is read, preprocessed in place with the configuration, then warped with its
        // corner setup. A null result from the warp is reported as a perspective error and no area
        // is measured.
        Mat processada = Imgcodecs.imread(f.getAbsolutePath());
        ImgUtil.preProcessImage(processada, config);
        processada = ImgUtil.getPerspectiveTransform(processada, config.getCornerSetup());
        if(processada!=null) {
            // A configuration without interest areas produces neither a log line nor a result row.
            if(config.getAreasDeInteresse().size()>0) {   
                //Aqui se poderia usar variáveis para permitir o uso de várias áreas, o que possibilitaria
                //combinar uma área maior e depois rodar processaArquivo para obter o resultado.
                @SuppressWarnings("unused")
                List<AIProcessRow> results = new ArrayList<>();
                for(int i=0; i<config.getAreasDeInteresse().size(); i++) {
                    // A sheet row is built only when export is ticked. Otherwise sr stays null,
                    // and the measurement reaches only the log and resultados.
                    SheetRow sr = (checkExportar.isSelected()) ? new SheetRow() : null;
                    InterestArea ia = config.getAreasDeInteresse().get(i);
                    BufferedImage tmp = ImgUtil.mat2BufferedImage(processada);                           
                    AIProcessRow row = null;
                    // Ellipse: the area's bounding box is cut out using coordinates the
                    // InterestArea getters scale to the current image size, then drawn into an
                    // ARGB canvas clipped to the ellipse filling that box. Pixels outside the
                    // ellipse are therefore never painted and stay fully transparent.
                    if(ia.isElipsoide()) {
                        BufferedImage circle = new BufferedImage(ia.getWidth(tmp.getWidth()), ia.getHeight(tmp.getHeight()), BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g2 = circle.createGraphics();
                        // Starting at angle 0 with an extent of -360 degrees traces the full
                        // ellipse inscribed in the canvas rectangle.
                        Arc2D area = new Arc2D.Float(0,0, circle.getWidth(), circle.getHeight(), 0, -360, Arc2D.OPEN);            
                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
                
                        g2.setClip(area);
                        // The crop is drawn at the canvas origin, so the canvas and the clip share
                        // the crop's coordinates.
                        g2.drawImage(
                                tmp.getSubimage(
                                    ia.getX(tmp.getWidth()), 
                                    ia.getY(tmp.getHeight()), 
                                    ia.getWidth(tmp.getWidth()), 
                                    ia.getHeight(tmp.getHeight())), 
                                0, 0, this);
                        //descarta transparência convertendo para outro formato
                        BufferedImage newRGB = new BufferedImage(circle.getWidth(), circle.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                        // Painting the ARGB canvas onto an opaque 3-byte BGR image drops the alpha
                        // channel. A new BGR image starts with every byte zero, so the transparent
                        // outside of the ellipse ends up black.
                        newRGB.createGraphics().drawImage(circle, 0, 0, circle.getWidth(), circle.getHeight(), null);
                        // The measurement receives the masked crop, the configuration, the full
                        // corrected image size and the area name, with true as the last argument;
                        // the rectangle branch passes the same arguments.
                        row = ImgUtil.calculateArea(
                                newRGB, 
                                config, 
                                processada.width(), 
                                processada.height(),                            
                                ia.getNome(),
                                true);                        
                    } else {
                        // Rectangle: the box is cut straight out with the same scaled coordinates.
                        // getSubimage throws a RasterFormatException when the box reaches outside
                        // the image.
                        BufferedImage rect = tmp.getSubimage(
                                                ia.getX(tmp.getWidth()), 
                                                ia.getY(tmp.getHeight()), 
                                                ia.getWidth(tmp.getWidth()), 
                                                ia.getHeight(tmp.getHeight()));
                        // Copied into the same 3-byte BGR type as the ellipse branch, so both
                        // branches pass the same pixel format to calculateArea.
                        BufferedImage newRGB = new BufferedImage(rect.getWidth(), rect.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                        newRGB.createGraphics().drawImage(rect, 0, 0, rect.getWidth(), rect.getHeight(), null);
                            //o calculo é feito sobre o RGB
                            row = ImgUtil.calculateArea(
                                    newRGB,
                                    config,
                                    processada.width(),
                                    processada.height(),                                
                                    ia.getNome(),
                                    true);
                    }
                    //Este trecho é semelhante ao de processaArquivo
                    if(row!=null) {
                        // Only with export active: the row's area, photo and mask go into the
                        // sheet row.
                        if(sr!=null) {
                            sr.setArea(row.getArea());
                            sr.setImagem(row.getBFFoto());
                            sr.setMascara(row.getBFMascara());
                            // Identifiers end with the area name. File "a.jpg" with area "folha"
                            // gives "a.jpg_folha"; in folder-and-file mode, folder "lote" gives
                            // "lote_a.jpg_folha".
                            if(config.getModoIdentificarImagem()==Configuracao.MODO_NOMEARQUIVO) {
                                sr.setIdentificador(f.getName()+"_"+ia.getNome());
                            } else if(config.getModoIdentificarImagem()==Configuracao.MODO_PASTA_E_NOMEARQUIVO) {
                                sr.setIdentificador(f.getParentFile().getName()+"_"+f.getName()+"_"+ia.getNome());
                            } else {
                                // Folder-and-counter mode: the counter advances only on the first
                                // area (i == 0), so all areas of one image share a number. Trace
                                // with areas A and B: the first image in "lote" gives lote_1_A and
                                // lote_1_B, the next gives lote_2_A and lote_2_B. The counters
                                // change only while exporting, since this code runs only with a
                                // sheet row.
                                if(f.getParentFile().getName().equals(lastDir)) {
                                    sr.setIdentificador(lastDir+"_"+(i==0 ? ++lastDirCount : lastDirCount)+"_"+ia.getNome());
                                } else {
                                    lastDir = f.getParentFile().getName();
                                    lastDirCount=1;
                                    sr.setIdentificador(lastDir+"_"+lastDirCount+"_"+ia.getNome());
                                }
                            }
                            if(checkExportar.isSelected()) {
                                exportLista.add(sr);
                            }                            
                        }
                        // Logged for every measured area whether or not export is on, for example
                        // "cfg_folha->lote3 = 2.500000 cm^2".
                        log(config.getNome()+"_"+ia.getNome()+"->"+nome+" = "+df.format(row.getArea())+" cm^2");
                        // resultados must already exist; process2ActionPerformed creates it before
                        // starting the thread that calls this method.
                        resultados.adicionarRow(row);
                    }                    
                }
            }
        } else {
            // The warp failed, so no interest area of this image is measured.
            log(config.getNome()+"->"+nome+": erro na retirada de perspectiva");
        }
    }
    
    /*
     Processa uma imagem inteira (sem recortes)
     */
    private void processaArquivo(Configuracao config, File f, String nome) {
        // Same read, preprocess and warp steps as processaAreasDeInteresse, but the whole
        // corrected image is measured once.
        Mat processada = Imgcodecs.imread(f.getAbsolutePath());
        ImgUtil.preProcessImage(processada, config);
        processada = ImgUtil.getPerspectiveTransform(processada, config.getCornerSetup());
        if(processada!=null) {
            SheetRow sr = (checkExportar.isSelected()) ? new SheetRow() : null;
            //O terceiro parâmetro destina-se a quem exporta as áreas de interesse.
            double area = ImgUtil.calculateArea(processada, config, false, sr);
            if(sr!=null) {
                if(config.getModoIdentificarImagem()==Configuracao.MODO_NOMEARQUIVO) {
                    sr.setIdentificador(f.getName());
                } else if(config.getModoIdentificarImagem()==Configuracao.MODO_PASTA_E_NOMEARQUIVO) {
                    sr.setIdentificador(f.getParentFile().getName()+"_"+f.getName());
                } else {
                    // One row per image, so the counter advances on every image. Images x and y in
                    // "lote", then z in "outro", give lote_1, lote_2 and outro_1. Going back to
                    // "lote" later would restart at 1.
                    if(f.getParentFile().getName().equals(lastDir)) {
                        sr.setIdentificador(lastDir+"_"+(++lastDirCount));
                    } else {
                        lastDir = f.getParentFile().getName();
                        lastDirCount=1;
                        sr.setIdentificador(lastDir+"_"+lastDirCount);
                    }
                }
                if(checkExportar.isSelected()) {
                    exportLista.add(sr);
                }
            }
            // Logged for every image whether or not export is on.
            log(config.getNome()+"->"+nome+" = "+df.format(area)+" cm^2");
        } else {
            log(config.getNome()+"->"+nome+": erro na retirada de perspectiva");
        }
    }
    
    /* Mostra a tabela de resultados do processamento das áreas de interesse */
    private void mostraResultados() {
        // Captured in a final local, so the deferred task shows the model of this run even if a
        // new run replaces resultados.
        final AIProcessTableModel modelo = resultados;
        // No rows, for example when every warp failed, means no window opens.
        if(modelo.getRowCount()>0) {
            // The caller already runs on the event thread; invokeLater opens the window after the
            // current event task ends.
            java.awt.EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new Resultados(modelo).setVisible(true);
                }
            });
        }
    }
    
    /**
     * Callable from any thread. The line is built at once from the current time and the trimmed
     * message, for example "[09:15:02] Exportado com sucesso.", then appended on the event thread.
     * invokeLater keeps the call order, so lines appear in the order log was called.
     */
    private void log(String message) {
        final String linha = "["+formatter.format(new Date())+"] "+message.trim()+"\n";
        //também chamado da thread de processamento: o texto é acrescentado na fila de eventos
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                log.append(linha);
            }
        });
    }
    
    /**
     * Shows the source path or clears it, and enables Nova configuração only when a source exists.
     * It then applies the same enabling rule as the list selection listener.
     */
    private void updateFileField() {
        if(currentFile!=null) {            
            arquivo.setText(currentFile.getAbsolutePath());
            novacBtn.setEnabled(true);
        } else {
            arquivo.setText("");
            novacBtn.setEnabled(false);
        }
        // Editing needs a source and a selected configuration; running also needs no run in
        // progress.
        if(this.lista.getSelectedIndex()>=0) {
            editarBtn.setEnabled(currentFile != null);
            process.setEnabled(currentFile != null && !processando);
            process2.setEnabled(currentFile != null && !processando);
        } else {
            editarBtn.setEnabled(false);
            process.setEnabled(false);
            process2.setEnabled(false);
        }
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Uses the look and feel named "Windows" when it is installed; otherwise the default
        // stays. A failure is only logged, and startup continues.
        try {
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    if ("Windows".equals(info.getName())) {
                        javax.swing.UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }
                }
            } catch (ClassNotFoundException ex) {
                java.util.logging.Logger.getLogger(TelaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InstantiationException ex) {
                java.util.logging.Logger.getLogger(TelaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                java.util.logging.Logger.getLogger(TelaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
            } catch (javax.swing.UnsupportedLookAndFeelException ex) {
                java.util.logging.Logger.getLogger(TelaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The native library is loaded before the window is created. If loading fails, the
                // UnsatisfiedLinkError is caught, the message below is shown, and no window opens.
                try {
                    //Carrega a biblioteca nativa do OpenCV
                    nu.pattern.OpenCV.loadLocally();
                    new TelaPrincipal().setVisible(true);
                }
                catch (UnsatisfiedLinkError ex) {
                    // Names Core.NATIVE_LIBRARY_NAME, so the user sees which library file to look
                    // for.
                    JOptionPane.showMessageDialog(null, "<html><b>A biblioteca OpenCV não pôde ser caregada.</b><br><br>Verifique se o arquivo DLL (<i>"+Core.NATIVE_LIBRARY_NAME+"</i>) encontra-se na mesma pasta.<br><br>Outra possibilidade é seu sistema ser 32-bits (a biblioteca inclusa é 64-bits),<br>ou sua versão do Java ser 32-bits.");
                }
            }
        });
    }
    
    /* 
     * Recebe a notificação de que uma configuração foi criada, de modo que deve
     * atualizar a lista de configurações.
     */
    @Override
    public void configurationCreated() {                
        // The model is emptied first because loadConfigs only appends; reloading into a filled
        // model would list every configuration twice.
        ConfigList l = (ConfigList)lista;
        ConfigListModel clm = l.getModel();
        clm.limpa();
        loadConfigs();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField arquivo;
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Ticked state controls whether a run builds sheet rows and writes the export file at its end.
     */
    private javax.swing.JCheckBox checkExportar;
    private javax.swing.JButton editarBtn;
    /**
     * Holds the export target path with the spreadsheet extension ensured; an empty text means no
     * target.
     */
    private javax.swing.JTextField exportar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JButton limpar;
    /**
     * Holds a ConfigList; the code reaches its model through a cast to ConfigList.
     */
    private javax.swing.JList<String> lista;
    /**
     * Text area that the log(String) method appends to; the method and the field share the name
     * log.
     */
    private javax.swing.JTextArea log;
    private javax.swing.JButton novacBtn;
    /**
     * Starts the whole-image run through processActionPerformed.
     */
    private javax.swing.JButton process;
    /**
     * Starts the interest-area run through process2ActionPerformed.
     */
    private javax.swing.JButton process2;
    /**
     * Single-file source mode, selected at startup.
     */
    private javax.swing.JRadioButton rad1;
    /**
     * Folder mode: only images directly inside the chosen folder are measured.
     */
    private javax.swing.JRadioButton rad2;
    /**
     * Folder mode with subfolders: each direct subfolder is measured, then the images in the
     * folder itself.
     */
    private javax.swing.JRadioButton rad3;
    private javax.swing.JButton selecionar;
    private javax.swing.JButton selecionarExportar;
    // End of variables declaration//GEN-END:variables

}
