package gui;

import data.Configuracao;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Esta classe lista as configurações salvas, pelo nome, com base no modelo de lista (ConfigListModel).
 *
 * @see ConfigListModel
 *
 */

public class ConfigList extends JList{

	private ConfigListModel modelo = new ConfigListModel();
	
	public ConfigList() {
        setModel(modelo);
        setCellRenderer(new ConfigCellRenderer());  
    }

	/**
	 * Returns the field, so a model set later through setModel would not be seen here.
	 */
	@Override
	public ConfigListModel getModel() {		
		return modelo;
	}
	
	class ConfigCellRenderer extends DefaultListCellRenderer{

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Only the name is shown; every element must be a Configuracao, or the cast throws.
			return super.getListCellRendererComponent(list, ((Configuracao) value).getNome(), index, isSelected, cellHasFocus);
		}
		
	}
			
}
