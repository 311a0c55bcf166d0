package gui;

import data.ColorInterval;

/**
 * Recebe um intervalo de cor definido pelo usuário.
 */

public interface ColorIntervalCallback {

	/**
	 * @param ci Intervalo de cor.
	 * @param isNew Verdadeiro se o intervalo acabou de ser criado.
	 */
	public void updateColorInterval(ColorInterval ci, boolean isNew);

}
