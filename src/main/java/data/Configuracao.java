/*
 * Serializable, JAXB-mapped settings for image analysis: a name, how cropped images are
 * identified, rotation, optional resizing to a target width, a luminosity filter and its
 * intensity, an optional CornerSetup, color intervals and areas of interest. With field access,
 * JAXB reads and writes the private fields directly, so renaming a field changes its XML element
 * name. The no-argument constructor supplies the defaults. The list getters return the stored
 * lists themselves, so callers change this configuration through them.
 */
package data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class Configuracao implements Serializable {

    private String nome;
    //Controla qual será o modo de identificação dos arquivos recortados a partir da imagem de origem,
    //considerando o nome do arquivo e a posição do recorte retirado da imagem.
    private int modoIdentificarImagem;
    /**
     * First of three codes (0, 1, 2) stored in modoIdentificarImagem; the setter accepts any int,
     * not only these.
     */
    public static final int MODO_NOMEPASTA_E_CONTADOR = 0;
    //<nomedoarquivo>
    public static final int MODO_NOMEARQUIVO = 1;
    //<nomedapasta>_<nomedoarquivo>
    public static final int MODO_PASTA_E_NOMEARQUIVO = 2;
    //Controla se a imagem será rotacionada durante a análise
    private int rotate;
    /**
     * Codes stored in rotate; setRotate accepts any int, so other values can also be stored.
     */
    public static final int ROTATE_FAZ_NADA = 0;
    public static final int ROTATE_90CW = 1;
    public static final int ROTATE_90CCW = 2;

    //Controla se a imagem será redimensionada durante a análise
    private boolean resize;
    //Largura em pixels da imagem desejada.
    private int desiredWidth;
    /**
     * Defaults to on, with intensity 50.
     */
    private boolean luminosityFilter;
    private int lumFilterIntensity;
    /**
     * Stays null until a setup is assigned, so callers must check for null before using it.
     */
    private CornerSetup cornerSetup = null;
    /**
     * Initialised at its declaration, so every new instance starts with an empty list; setCores
     * can replace it with any list, null included.
     */
    private List<ColorInterval> cores = new ArrayList<>();
    
    private List<InterestArea> areasDeInteresse;

    /**
     * Defaults: folder-plus-file identification, 90° clockwise rotation, resizing off with a width
     * of 1000 ready if it is turned on, luminosity filter on at 50, and an empty area list.
     */
    public Configuracao() {
    	this.nome = "";
        this.modoIdentificarImagem = MODO_PASTA_E_NOMEARQUIVO;
        this.rotate = ROTATE_90CW;
        this.resize = false;
        this.desiredWidth = 1000;
        this.luminosityFilter = true;
        this.lumFilterIntensity = 50;
        this.areasDeInteresse = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Leaves out cornerSetup, cores and areasDeInteresse.
        return "Configuracao{" + "nome=" + nome + ", modoIdentificarImagem=" + modoIdentificarImagem + ", rotate=" + rotate + ", resize=" + resize + ", desiredWidth=" + desiredWidth + ", luminosityFilter=" + luminosityFilter + ", lumFilterIntensity=" + lumFilterIntensity + '}';
    }
    
    
    /**
     * Returns the stored list itself, so anything the caller adds changes this configuration.
     */
    public List<ColorInterval> getCores() {
        return cores;
    }

    public void setCores(List<ColorInterval> cores) {
        this.cores = cores;
    }

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getModoIdentificarImagem() {
		return modoIdentificarImagem;
	}

	public void setModoIdentificarImagem(int modoIdentificarImagem) {
		this.modoIdentificarImagem = modoIdentificarImagem;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public boolean isResize() {
		return resize;
	}

	public void setResize(boolean resize) {
		this.resize = resize;
	}

	public int getDesiredWidth() {
		return desiredWidth;
	}

	public void setDesiredWidth(int desiredWidth) {
		this.desiredWidth = desiredWidth;
	}

	public boolean isLuminosityFilter() {
		return luminosityFilter;
	}

	public void setLuminosityFilter(boolean luminosityFilter) {
		this.luminosityFilter = luminosityFilter;
	}

	public int getLumFilterIntensity() {
		return lumFilterIntensity;
	}

	public void setLumFilterIntensity(int lumFilterIntensity) {
		this.lumFilterIntensity = lumFilterIntensity;
	}

	public List<InterestArea> getAreasDeInteresse() {
		return areasDeInteresse;
	}

	public void setAreasDeInteresse(List<InterestArea> areasDeInteresse) {
		this.areasDeInteresse = areasDeInteresse;
	}

	public CornerSetup getCornerSetup() {
		return cornerSetup;
	}

	public void setCornerSetup(CornerSetup cornerSetup) {
		this.cornerSetup = cornerSetup;
	}
    
    
}
