/*
 * A named, colored rectangle or ellipse region, serialized by JAXB through its fields. Coordinates
 * are stored raw. When percentual is set, they are measured against the reference size realW by
 * realH, and getX, getY, getWidth and getHeight rescale them to the image size passed in;
 * otherwise those getters return them unchanged. clone and restoreFromObject each copy every
 * field, so a new field has to be added to both.
 */
package data;

import java.awt.Color;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AreaOfInterest")
@XmlAccessorType(XmlAccessType.FIELD)
public class InterestArea implements Serializable {

    private String nome;
    private int corR;
    private int corG;
    private int corB;
    private int corA;
    /**
     * When true, x, y, width and height are in units of realW and realH rather than pixels of the
     * target image.
     */
    private boolean percentual = false;
    private boolean elipsoide;
    private int x;
    private int y;
    private int width;
    private int height;
    private int realW;
    private int realH;
    
    /**
     * Copies each field into a new instance without calling super.clone. Because setNome turns a
     * blank name into "sem nome", cloning an area whose name is empty gives the copy that label.
     */
    @Override
    public InterestArea clone(){
    	InterestArea ia = new InterestArea();
    	ia.setNome(this.nome);
    	ia.setCor(this.corR, this.corG, this.corB, this.corA);
    	ia.setPercentual(this.percentual);
    	ia.setRawX(x);
        ia.setRawY(y);
        ia.setRawWidth(width);
        ia.setRawHeight(height);
        ia.setRealH(realH);
        ia.setRealW(realW);
        ia.setElipsoide(elipsoide);
    	return ia;
    }
    
    //restaura dados a partir de outro objeto.
    public void restoreFromObject(InterestArea ia){
    	// Assigns the fields directly instead of calling setNome, so an empty name is copied as it
    	// is, unlike in clone.
    	this.nome = ia.getNome();
    	this.corA = ia.getCorA();
    	this.corR = ia.getCorR();
    	this.corG = ia.getCorG();
    	this.corB = ia.getCorB();
    	this.percentual = ia.isPercentual();
    	this.elipsoide = ia.isElipsoide();
        this.x = ia.getRawX();
        this.y = ia.getRawY();
        this.width = ia.getRawWidth();
        this.height = ia.getRawHeigth();
        this.realH = ia.getRealH();
        this.realW = ia.getRealW();
    }
    
    /**
     * The raw accessors skip percentual scaling; clone and restoreFromObject use them.
     */
    public int getRawX(){
        return this.x;
    }
    public void setRawX(int x){
        this.x = x;
    }
    public int getRawY(){
        return this.y;
    }
    public void setRawY(int y){
        this.y = y;
    }
    public int getRawWidth(){
        return this.width;
    }
    public void setRawWidth(int w){
        this.width = w;
    }
    public int getRawHeigth(){
        return this.height;
    }
    public void setRawHeight(int h){
        this.height = h;
    }
    /**
     * The name starts as an empty string; only setNome substitutes "sem nome".
     */
    public InterestArea() {
        this.nome = "";
    }

    public String getNome() {
        return nome;
    }
    
    /**
     * A null or whitespace-only name becomes "sem nome"; any other name is kept without trimming.
     */
    public void setNome(String nome) {
        if (nome == null || nome.trim().length() == 0){
            this.nome = "sem nome";
        }
        else 
            this.nome = nome;
    }

    /**
     * java.awt.Color requires each component to be 0 to 255 and throws IllegalArgumentException
     * otherwise. All components default to 0, so a new area yields fully transparent black.
     */
    public Color getCor() {
        return new Color(corR, corG, corB, corA);
    }

    public int getCorR(){
        return this.corR;
    }
    
    public int getCorG(){
        return this.corG;
    }
    
    public int getCorB(){
        return this.corB;
    }
    
    public int getCorA(){
        return this.corA;
    }
    
    public void setCor(Color cor) {
        this.corR = cor.getRed();
        this.corG = cor.getGreen();
        this.corB = cor.getBlue();
        this.corA = cor.getAlpha();
    }
    
    public void setCor(int red, int green, int blue, int alpha){
        this.corR = red;
        this.corG = green;
        this.corB = blue;
        this.corA = alpha;
    }
    
    public boolean isPercentual() {
        return percentual;
    }

    public void setPercentual(boolean percentual) {
        this.percentual = percentual;
    }

    public boolean isElipsoide() {
        return elipsoide;
    }

    public void setElipsoide(boolean elipsoide) {
        this.elipsoide = elipsoide;
    }

    /**
     * Sets position, size and reference size together; percentual is not touched and has to be set
     * separately.
     */
    public void setRetangulo(int x, int y, int width, int heigth, int realW, int realH){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = heigth;
        this.realW = realW;
        this.realH = realH;
    }
    
    /**
     * In percentual mode, x is divided by realW and multiplied by w: x 50, realW 200 and w 800
     * give 200. The cast truncates the result. If realW is 0, the division yields infinity or NaN
     * before the cast.
     */
    public int getX(int w) {
        if (isPercentual()){
            double d = this.x;
            d = d / this.realW;
            return (int)(w*d);
        }
        else return x;
    }

    /**
     * Scales y against realH and h in the same way that getX scales x.
     */
    public int getY(int h) {
        if (isPercentual()){
            double d = this.y;
            d = d / this.realH;
            return (int)(h * d);
        }
        else return y;
    }

    /**
     * Scales width against realW and w, as in getX.
     */
    public int getWidth(int w) {
        if (isPercentual()){
            double d = this.width;
            d = d / this.realW;
            return (int)(w*d);
        }
        else return width;
    }
    
    /**
     * Returns "x, y, width, height", each scaled for an image of size w by h.
     */
    public String getCoords(int w, int h){
        return getX(w) + ", " + getY(h) + ", " + getWidth(w) + ", " + getHeight(h);
    }

    /**
     * Scales height against realH and h.
     */
    public int getHeight(int h) {
        if (isPercentual()){
            double d = this.height;
            d = d / this.realH;
            return (int)(h*d);
        }
        else return height;
    }

    @Override
    public String toString() {
        // Prints the raw, unscaled values.
        return "InterestArea{" + "nome=" + nome + ", cor=" + getCor() + ", percentual=" + percentual + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", realW=" + realW + ", realH=" + realH + '}';
    }

    public int getRealW() {
        return realW;
    }

    public void setRealW(int realW) {
        this.realW = realW;
    }

    public int getRealH() {
        return realH;
    }

    public void setRealH(int realH) {
        this.realH = realH;
    }
    
}
