package gui;

import data.ColorInterval;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Esta classe lista os intervalos de cores escolhidos pelo usuário e os demonstra com base no modelo de lista
 * (IntervalListModel).
 *
 * @see IntervalListModel
 *
 */

public class IntervalList extends JList{

	private IntervalListModel modelo = new IntervalListModel();
	
	public IntervalList() {
        setModel(modelo);
        setCellRenderer(new IntervalCellRenderer());  
    }

	/**
	 * Returns the typed model. This is always the same instance created with the list.
	 */
	@Override
	public IntervalListModel getModel() {		
		return modelo;
	}
	
	class IntervalCellRenderer implements ListCellRenderer{

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			ColorInterval c = (ColorInterval) value;
			// A new pane is built on every render call.
			IntervalItemPane iip = new IntervalItemPane(c);
			// These calls resolve to this IntervalList's own selection and background colours, not
			// to the list argument's.
			iip.setBackground(isSelected ? getSelectionBackground()
	                : getBackground());
			
			return iip;
		}
		
	}
			
}
