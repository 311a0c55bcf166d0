package gui;

import data.ColorInterval;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Este é o modelo de uma lista de intervalos de cores. Os intervalos de cores são armazenados nesta lista e podem ser
 * listados depois.
 * 
 * @see IntervalList
 *
 */

public class IntervalListModel extends AbstractListModel<ColorInterval>{
	
	private List<ColorInterval> cores;	
	
	public IntervalListModel(){
		cores = new ArrayList<ColorInterval>();
	}
	
	/**
	 * Define a lista de cores do modelo.
	 * @param cores Lista de cores a ser setada ao modelo.
	 */
	
	public void setCores(List<ColorInterval> cores){
		// The model stores the caller's list itself, not a copy, so later changes made through
		// that list show up here.
		this.cores = cores;
		fireContentsChanged(this, 0, cores.size());
	}
	
	/**
	 * Adiciona um intervalo de cor ao modelo.
	 * @param c Cor a ser adicionada.
	 */
	
	public void addColorInterval(ColorInterval c){
		cores.add(c);
		// Every change is reported as a content change over the whole range, not as an insertion.
		fireContentsChanged(this, 0, cores.size());
	}
	
	/**
	 * Atualiza as cores do modelo.
	 */
	
	public void updateColors(){
		// Call this after changing the list returned by getCores, so that views repaint.
		fireContentsChanged(this, 0, cores.size());
	}
	
	/**
	 * Limpa as cores do modelo.
	 */
	
	public void limpa(){
		this.cores = new ArrayList<ColorInterval>();
	}
	
	/**
	 * Retorna o tamanho da lista de cores no modelo.
	 */
	
	public int getSize() {
		return cores.size();
	}

	/**
	 * Remove uma cor do modelo.
	 * @param index Índice da cor a ser removida.
	 */
	
	public void removeColorInterval(int index){
		cores.remove(index);
	}
	
	/**
	 * Retorna as cores do modelo.
	 */
	
	public List<ColorInterval> getCores(){
		// Returns the live backing list. Changes made through it are seen by the model
		// immediately.
		return cores;
	}	
	
	/**
	 * Retorna o elemento da posição 'index' informada.
	 * @param index Índice do elemento a ser retornado.
	 */
	
	@Override
	public ColorInterval getElementAt(int index) {				
		return cores.get(index);
	}
	

}
