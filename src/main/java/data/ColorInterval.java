package data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.opencv.core.Scalar;

/**
 * Esta classe mantém um intervalo de cor para a máscara. O objetivo é limitar a faixa.
 */
@XmlRootElement(name = "ColorInterval")
@XmlAccessorType(XmlAccessType.FIELD)
public class ColorInterval implements Serializable{
    //Limites do intervalo de cor da máscara.
    private double r1, g1, b1, r2, g2, b2;
    //a tolerância é para expandir ou encolher o intervalo.
    private int tolerance;
    
    //Posições válidas para os indices.
    public final static int RED = 2;
    /**
     * RED is 2 and BLUE is 0 because Scalar values here are read in BGR order.
     */
    public final static int GREEN = 1;
    public final static int BLUE = 0;
    public static final int ALPHA = 0;
    
    private String nome;

    public ColorInterval(Scalar initialColor) {
        this(initialColor, 0);
    }

    /**
     * Starts as a zero-width interval at the initial color, and addColor widens it. Tolerance is
     * applied only in the compute*Bound methods.
     */
    public ColorInterval(Scalar initialColor, int tolerance) {
        this.r1 = this.r2 = initialColor.val[ColorInterval.RED];
        this.g1 = this.g2 = initialColor.val[ColorInterval.GREEN];
        this.b1 = this.b2 = initialColor.val[ColorInterval.BLUE];
        this.tolerance = tolerance;
        this.nome = "";
    }
    
    /**
     * Used by JAXB. All bounds start at 0, so for non-negative colors the lower bound stays 0.
     */
    public ColorInterval() {
    	this.tolerance = 0;
        this.nome = "";
		
	}

	/**
     * Cria um valor para o limite inferior, considerando a tolerância.
     */
    public Scalar computeLowerBound(){
        // Each channel is clamped at 0 and returned in BGR order. For example, b1=10 with
        // tolerance 25 gives 0, not -15.
        return new Scalar(this.b1 - this.tolerance > 0 ? this.b1 - this.tolerance : 0,
                this.g1 - this.tolerance > 0 ? this.g1 - this.tolerance : 0,
                this.r1 - this.tolerance > 0 ? this.r1 - this.tolerance : 0);
    }
    
    /**
     * Same bounds without tolerance, also in BGR order.
     */
    public Scalar getRawLowerBound() {
    	return new Scalar(b1, g1, r1);
    }

    public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
     * Cria um valor para o limite superior, considerando a tolerância.
     */
    public Scalar computeUpperBound(){
        // Each channel is clamped at 255. For example, r2=240 with tolerance 30 gives 255.
        return new Scalar(this.b2 + this.tolerance < 255 ? this.b2 + this.tolerance : 255,
                this.g2 + this.tolerance < 255 ? this.g2 + this.tolerance : 255,
                this.r2 + this.tolerance < 255 ? this.r2 + this.tolerance : 255);
    }
    
    
    public Scalar getRawUpperBound() {
    	return new Scalar(b2, g2, r2);
    }

    /**
     * Adiciona uma cor e se necessário, altera os limites do intervalo.
     */
    public void addColor(Scalar color) {
        // Reads the Scalar by BGR index and passes blue first, matching the parameter order of the
        // overload.
        addColor(color.val[ColorInterval.BLUE], color.val[ColorInterval.GREEN], color.val[ColorInterval.RED]);
    }

    /**
     * Adiciona uma cor e se necessário, altera os limites do intervalo.
     */
    public void addColor(double blue, double green, double red) {
        // Each channel widens on its own, so the box can hold mixes never added. Adding (0,0,255)
        // and (255,0,0) also admits (255,0,255).
        if (red < this.r1) {
            this.r1 = red;
        }
        if (green < this.g1) {
            this.g1 = green;
        }
        if (blue < this.b1) {
            this.b1 = blue;
        }

        if (red > this.r2) {
            this.r2 = red;
        }
        if (green > this.g2) {
            this.g2 = green;
        }
        if (blue > this.b2) {
            this.b2 = blue;
        }
    }

    @Override
    public String toString() {
        return "ColorInterval{" + "r1=" + r1 + ", g1=" + g1 + ", b1=" + b1 + ", r2=" + r2 + ", g2=" + g2 + ", b2=" + b2 + ", tolerance=" + tolerance + '}';
    }

	public int getTolerance() {
		return tolerance;
	}

	/**
	 * A negative tolerance narrows the range and can leave a computed lower bound above the upper
	 * one.
	 */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}
    

}
