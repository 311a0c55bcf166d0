/*
 * A window that edits an InterestArea in place while the image panel redraws it. Every change to
 * name, colour, ellipse flag or percentual flag is written straight into the shared area object,
 * followed by a repaint through the ScrollImagePanel. A clone taken at construction is the only
 * undo: Cancel, or closing the window, restores it for an existing area. For an area that was just
 * drawn, Cancel passes the area to removeFromAreas instead. OK keeps the live edits and only
 * closes the window.
 */
package gui;

import data.InterestArea;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Janela que descreve uma área de interesse desenhada sobre a imagem do editor de configuração.
 * As alterações são aplicadas à área imediatamente; Cancelar as desfaz.
 */

public class AreaDeInteresse extends javax.swing.JFrame {

    /**
     * The area being edited, the same object the panel draws, so every setter call here shows on
     * the canvas after the repaint.
     */
    private InterestArea ia;
    /**
     * A snapshot of the area as it was when the window opened; only the Cancel path of an existing
     * area reads it.
     */
    private InterestArea copia;
    private ScrollImagePanel reference;
    /**
     * Selects what Cancel does: true drops the area through the panel, false restores the
     * snapshot.
     */
    private boolean isNew;

    public AreaDeInteresse(InterestArea ia, ScrollImagePanel reference, boolean isNew) {
        this.ia = ia;
        // The clone is taken before any widget exists, so no listener can have changed the area
        // before the snapshot.
        this.copia = ia.clone();
        this.reference = reference;
        this.isNew = isNew;
        // initComponents creates every widget, so it must run before the lines below use them. The
        // name setText fires the document listener, which writes the same name back and repaints.
        // setSelected on the check boxes fires no action listeners, so those flags are not written
        // back.
        initComponents();
        nome.setText(ia.getNome());
        colorPanel.setBackground(ia.getCor());
        elipse.setSelected(ia.isElipsoide());
        percentual.setSelected(ia.isPercentual());
        updateCoords();
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        nome = new JTextField();
        jLabel2 = new JLabel();
        colorPanel = new JPanel();
        elipse = new JCheckBox();
        percentual = new JCheckBox();
        jLabel3 = new JLabel();
        coords = new JLabel();
        jPanel2 = new JPanel();
        ok = new JButton();
        cancelar = new JButton();

        // With DO_NOTHING_ON_CLOSE the window listener below decides what closing does. Without
        // it, closing would dispose the frame and keep the live edits, unlike Cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Área de interesse");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Closing the window takes the Cancel path, so the snapshot is restored or a new
                // area is removed.
                cancelarActionPerformed(null);
            }
        });

        jLabel1.setText("Nome");
        // All three document events update the area, so every keystroke, paste or deletion renames
        // it and redraws the canvas.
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

        jLabel2.setText("Cor");
        colorPanel.setBorder(BorderFactory.createEtchedBorder());
        colorPanel.setToolTipText("Clique para alterar");
        colorPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        colorPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                colorPanelMouseClicked(evt);
            }
        });

        elipse.setText("Elipse");
        elipse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                elipseActionPerformed(evt);
            }
        });

        percentual.setText("Percentual");
        percentual.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                percentualActionPerformed(evt);
            }
        });

        jLabel3.setText("Coordenadas (x, y, largura, altura)");

        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setLayout(new GridLayout(0, 2, 8, 8));
        jPanel1.add(jLabel1);
        jPanel1.add(nome);
        jPanel1.add(jLabel2);
        jPanel1.add(colorPanel);
        jPanel1.add(elipse);
        jPanel1.add(percentual);
        jPanel1.add(jLabel3);
        jPanel1.add(coords);

        ok.setIcon(new ImageIcon(getClass().getResource("/gui/img/accept.png")));
        ok.setText("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        cancelar.setText("Cancelar");
        cancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelarActionPerformed(evt);
            }
        });

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel2.add(ok);
        jPanel2.add(cancelar);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        setMinimumSize(new Dimension(420, 200));
        pack();
        setLocationRelativeTo(null);
    }

    private void nomeChanged() {
        ia.setNome(nome.getText());
        reference.callCanvasRepaint();
    }

    private void colorPanelMouseClicked(MouseEvent evt) {
        // showDialog returns null when the chooser is dismissed, and in that case the area keeps
        // its colour.
        Color c = JColorChooser.showDialog(this, "Escolha", ia.getCor());
        if (c != null) {
            ia.setCor(c);
            colorPanel.setBackground(c);
            reference.callCanvasRepaint();
        }
    }

    private void elipseActionPerformed(ActionEvent evt) {
        ia.setElipsoide(elipse.isSelected());
        reference.callCanvasRepaint();
    }

    private void percentualActionPerformed(ActionEvent evt) {
        ia.setPercentual(percentual.isSelected());
        // Only this handler rebuilds the coordinate label, because the flag it changes is the one
        // that just switched.
        updateCoords();
        reference.callCanvasRepaint();
    }

    private void okActionPerformed(ActionEvent evt) {
        // The name is normally already in the area through the document listener. There is nothing
        // to discard, because all edits were applied as they were made.
        ia.setNome(nome.getText());
        reference.callCanvasRepaint();
        dispose();
    }

    private void cancelarActionPerformed(ActionEvent evt) {
        // A new area has no earlier state to return to, so cancelling removes it from the panel's
        // areas.
        if (isNew) {
            reference.removeFromAreas(ia);
        }
        else {
            // Existing areas get back every value held by the snapshot taken when the window
            // opened.
            ia.restoreFromObject(copia);
            reference.callCanvasRepaint();
        }
        dispose();
    }

    private void updateCoords() {
        // getCoords receives the width and height of the image currently shown in the panel.
        coords.setText(ia.getCoords(reference.getImage().getWidth(), reference.getImage().getHeight()));
    }

    private JButton cancelar;
    private JPanel colorPanel;
    private JLabel coords;
    private JCheckBox elipse;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextField nome;
    private JButton ok;
    private JCheckBox percentual;

}
