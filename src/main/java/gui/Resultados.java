/*
 * Shows the rows of an AIProcessTableModel in a table window and opens an image at full size on a
 * double click in column 1 or 2. The constructor must store the model before calling
 * initComponents, because the table and the sizing loop both read it.
 */
package gui;

import data.AIProcessTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * Tabela com os resultados do processamento das áreas de interesse. Um clique duplo no recorte ou na
 * máscara abre a imagem em tamanho real.
 */

public class Resultados extends javax.swing.JFrame {

    private AIProcessTableModel modelo;

    public Resultados(AIProcessTableModel modelo) {
        this.modelo = modelo;
        initComponents();
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tabela = new JTable(modelo);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Resultados");
        setMinimumSize(new Dimension(1000, 500));

        // as linhas e as colunas das imagens têm o tamanho da maior imagem
        int altura = tabela.getRowHeight();
        // Both image columns start at a minimum width of 75 pixels, and the loop only widens them.
        // For example, photos 60 and 120 wide give 120. Row height and column width both come from
        // getBFFoto of each row.
        int largura = 75;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            altura = Math.max(altura, modelo.getAIProcessRow(i).getBFFoto().getHeight());
            largura = Math.max(largura, modelo.getAIProcessRow(i).getBFFoto().getWidth());
        }
        tabela.setRowHeight(altura);
        tabela.getColumnModel().getColumn(1).setPreferredWidth(largura);
        tabela.getColumnModel().getColumn(2).setPreferredWidth(largura);
        tabela.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tabelaMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tabela);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }

    private void tabelaMouseClicked(MouseEvent evt) {
        int linha = tabela.rowAtPoint(evt.getPoint());
        // The view column is converted to the model index so that the 1-or-2 check still holds
        // after the user reorders columns. rowAtPoint gives -1 outside any row, hence the linha >=
        // 0 guard before the row index is converted.
        int coluna = tabela.convertColumnIndexToModel(tabela.columnAtPoint(evt.getPoint()));
        if (evt.getClickCount() == 2 && linha >= 0 && (coluna == 1 || coluna == 2)) {
            ImgUtil.displayImage(modelo.getAIProcessRow(tabela.convertRowIndexToModel(linha)).getImageByIndex(coluna));
        }
    }

    private JScrollPane jScrollPane1;
    private JTable tabela;

}
