/*
 * Presents a list of AIProcessRow objects as a Swing table with seven fixed columns. getValueAt
 * maps each column index to one row accessor, so the header array order must match that switch.
 */
package data;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class AIProcessTableModel extends AbstractTableModel {

	private List<AIProcessRow> rows;
	private String[] colunas = { "Ident.", "Recorte", "Máscara", "Área (cm²)", "Raio (mm)", "Recorte L (mm)",
			"Recorte A (mm)" };

	public AIProcessTableModel() {
		rows = new ArrayList<>();
	}
	
	public AIProcessRow getAIProcessRow(int i) {
		return rows.get(i);
	}

	/**
	 * The type comes from row 0's value, so this works only once at least one row exists. Numbers
	 * come back boxed as Double and images as ImageIcon, which lets the table choose a renderer.
	 */
	@Override
	public Class getColumnClass(int column) {
		return getValueAt(0, column).getClass();
	}

	/**
	 * Appends the row and fires a full data-changed event, so the table re-reads every cell.
	 */
	public boolean adicionarRow(AIProcessRow row) {
		boolean b = rows.add(row);
		this.fireTableDataChanged();
		return b;
	}

	@Override
	public String getColumnName(int col) {
		return colunas[col];
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return colunas.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AIProcessRow row = rows.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return row.getDescritor();
		case 1:
			return row.getFoto();
		case 2:
			return row.getMascara();
		case 3:
			return row.getArea();
		case 4:
			return row.getRaio();
		case 5:
			return row.getLargura();
		case 6:
			return row.getAltura();
		}
		// Reached only for column indexes outside 0 to 6.
		return null;
	}
}
