/*
 * JAXB-mapped, serializable parameters for corner handling: a minimum area, a real width and
 * height, a warp size in pixels, quadrant fractions and an optional ColorInterval. estimate()
 * makes the warp aspect ratio match the real aspect ratio. reset() clears only the color interval
 * and leaves the numbers as they are.
 */
package data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CornerSetup")
@XmlAccessorType(XmlAccessType.FIELD)
public class CornerSetup implements Serializable{
	
	private String nome;
	
	/**
	 * The constructor does not use these constants; it sets each quadrant to 40, which reads back
	 * as 0.4.
	 */
	public static final double DEFAULT_WIDTH = 0.7;
	public static final double DEFAULT_QUADRANT_X = 0.4;
	public static final double DEFAULT_QUADRANT_Y = 0.4;
	
	private int minArea;
    private double realW;
    private double realH;
    private int warpW;
    private int warpH;
    private int quadranteX;
    private int quadranteY;
    private ColorInterval colorInterval = null;
    public CornerSetup() {
        this.minArea = 1000;
        this.realH = 10;
        this.realW = 10;
        this.warpH = 900;
        this.warpW = 900;
        this.quadranteX = 40;
        this.quadranteY = 40;
        this.nome = "";
    }
    
    /**
     * Derives warpH from warpW so the warp has the proportions of realW by realH. For example,
     * warpW 900 with realW 20 and realH 10 gives warpH 450. The cast truncates the result. If
     * either real dimension is 0, the step is skipped and warpH stays unchanged.
     */
    public void estimate(){
        if (this.realW != 0 && this.realH != 0){
            this.warpH = (int) (this.warpW * this.realH / this.realW);
        }
    }
    
    public void reset(){
        colorInterval = null;
    }
    
    /**
     * Stored as an integer percentage and returned as a fraction, so 40 comes back as 0.4. The
     * setter takes the percentage, which means the getter and setter use different scales.
     */
    public double getQuadranteX() {
		return ((double)quadranteX) / 100;
	}
	public void setQuadranteX(int quadranteX) {
		this.quadranteX = quadranteX;
	}
	public double getQuadranteY() {
		return ((double)quadranteY) / 100;
	}
	public void setQuadranteY(int quadranteY) {
		this.quadranteY = quadranteY;
	}
	public int getMinArea() {
		return minArea;
	}
	public void setMinArea(int minArea) {
		this.minArea = minArea;
	}
	public double getRealW() {
		return realW;
	}
	public void setRealW(double realW) {
		this.realW = realW;
	}
	public double getRealH() {
		return realH;
	}
	public void setRealH(double realH) {
		this.realH = realH;
	}
	public int getWarpW() {
		return warpW;
	}
	public void setWarpW(int warpW) {
		this.warpW = warpW;
	}
	public int getWarpH() {
		return warpH;
	}
	public void setWarpH(int warpH) {
		this.warpH = warpH;
	}
	public ColorInterval getColorInterval() {
		return colorInterval;
	}
	public void setColorInterval(ColorInterval colorInterval) {
		this.colorInterval = colorInterval;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	
	
}
