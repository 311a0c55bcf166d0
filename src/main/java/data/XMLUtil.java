package data;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Lê e grava as configurações em arquivos XML, um arquivo (<nome>.xml) por configuração,
 * na pasta "configuracoes" dentro da pasta em que o programa foi iniciado.
 */

public class XMLUtil {

	private static final String PASTA = "configuracoes";

	/**
	 * Retorna a pasta das configurações, criando-a se ainda não existir.
	 */

	private static File getPasta() {
		// The folder is relative to the working directory, so starting elsewhere shows another set
		// of configurations.
		File pasta = new File(System.getProperty("user.dir"), PASTA);
		pasta.mkdirs();
		return pasta;
	}

	/**
	 * Retorna os arquivos XML da pasta de configurações, em ordem alfabética.
	 */

	public static File[] readDirectory() {
		File[] arquivos = getPasta().listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		// Files compare by path name, so the order follows the file names.
		Arrays.sort(arquivos);
		return arquivos;
	}

	/**
	 * Lê uma configuração de um arquivo XML.
	 * @param arquivo Arquivo a ser lido.
	 * @return A configuração, ou null se o arquivo não puder ser lido.
	 */

	public static Configuracao XMLFileToObject(File arquivo) {
		try {
			// A new context is built on every call.
			return (Configuracao) JAXBContext.newInstance(Configuracao.class).createUnmarshaller().unmarshal(arquivo);
		} catch (JAXBException ex) {
			Logger.getLogger(XMLUtil.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Grava uma configuração no arquivo <nome>.xml da pasta de configurações.
	 * @param config Configuração a ser gravada.
	 */

	public static void objectToXMLFile(Configuracao config) throws JAXBException {
		// The name is the file name, so saving under an existing name overwrites that file.
		File arquivo = new File(getPasta(), config.getNome() + ".xml");
		Marshaller m = JAXBContext.newInstance(Configuracao.class).createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		m.marshal(config, arquivo);
	}

}
