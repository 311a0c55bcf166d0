package gui;

import data.CornerSetup;

/**
 * Recebe a configuração dos delimitadores (cantos) definida pelo usuário.
 */

public interface CornerSetupCallback {

	/**
	 * The editor stores the setup and reprocesses the image at once.
	 */
	public void updateCornerSetup(CornerSetup cs);

}
