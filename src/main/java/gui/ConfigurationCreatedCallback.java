package gui;

/**
 * Recebe a notificação de que uma configuração foi criada ou salva.
 */

public interface ConfigurationCreatedCallback {

	/**
	 * The editor calls this whenever its window closes, saved or not.
	 */
	public void configurationCreated();

}
