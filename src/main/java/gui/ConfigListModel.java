package gui;

import data.Configuracao;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Este é o modelo de uma lista de configurações. As configurações lidas dos arquivos são armazenadas nesta lista.
 * 
 * @see ConfigList
 *
 */

public class ConfigListModel extends AbstractListModel<Configuracao>{
	
	private List<Configuracao> configuracoes;
	
	public ConfigListModel(){
		configuracoes = new ArrayList<Configuracao>();
	}
	
	/**
	 * Adiciona uma configuração ao modelo.
	 * @param c Configuração a ser adicionada.
	 */
	
	public void addConfiguracao(Configuracao c){
		configuracoes.add(c);
		// Only the new last index is reported as added.
		fireIntervalAdded(this, configuracoes.size() - 1, configuracoes.size() - 1);
	}
	
	/**
	 * Limpa as configurações do modelo.
	 */
	
	public void limpa(){
		int tamanho = configuracoes.size();
		// The list is replaced, not cleared, so a list obtained earlier from getConfiguracoes
		// keeps its items.
		this.configuracoes = new ArrayList<Configuracao>();
		// With no items no event is fired, because the interval 0 to -1 is invalid.
		if (tamanho > 0) {
			fireIntervalRemoved(this, 0, tamanho - 1);
		}
	}
	
	/**
	 * Retorna as configurações do modelo.
	 */
	
	public List<Configuracao> getConfiguracoes(){
		return configuracoes;
	}
	
	public int getSize() {
		return configuracoes.size();
	}

	@Override
	public Configuracao getElementAt(int index) {
		return configuracoes.get(index);
	}

}
