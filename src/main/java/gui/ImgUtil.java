package gui;

import data.AIProcessRow;
import data.ColorInterval;
import data.Configuracao;
import data.CornerSetup;
import data.SheetRow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;
import org.opencv.utils.Converters;

/**
 * Esta classe agrega métodos de uso geral para facilitar o tratamento de imagens no projeto.
 * 
 */

public class ImgUtil {
	/**
	 * Soma duas máscaras binárias. O parâmetro de saída é uma imagem monocromática.
	 * @param mask1
	 * @param mask2
	 * @return
	 */
	
	public static Mat sumMasks(Mat mask1, Mat mask2){
		// Combines two binary masks with a bitwise OR into a new Mat, so neither input is changed.
		// Both masks must have the same size and type.
		Mat dest = new Mat();
		Core.bitwise_or(mask1, mask2, dest);
		return dest;
	}
	
	/**
	 * Retorna a área das máscaras de todos os intervalos de cores somadas.
	 * @param image
	 * @param config
	 * @param showMask
	 * @return
	 */

	public static double calculateArea(Mat image, Configuracao config, boolean showMask){
		return ImgUtil.calculateArea(image, config, showMask, null);		
	}
	

	/**
	 * Retorna a área das máscaras de todos os intervalos de cores somadas.
	 * @param image
	 * @param config
	 * @param showMask
	 * @param row
	 * @return
	 */
	public static double calculateArea(Mat image, Configuracao config, boolean showMask, SheetRow row){
		// The result is the covered fraction of the image times getRealW * getRealH. For example,
		// 50,000 contour pixels in a 1000x500 image give 0.1; with real sizes 20 and 10 the result
		// is 20.
		double total = 0;		
		Mat maskSum = null;
		/* Para cada intervalo de cor informado, resgatamos a máscara correspondente e unimos */
		for(int i =0; i<config.getCores().size(); i++){
			Mat mMask = new Mat();			
			ColorInterval ci = config.getCores().get(i);
			Core.inRange(image, ci.computeLowerBound(), ci.computeUpperBound(), mMask);
			// The first mask is used as it is, and each later one is ORed into it. When the
			// configuration has no colours, maskSum stays null and the area stays 0.
			if(maskSum == null){
				maskSum = mMask;
			}else{
				maskSum = ImgUtil.sumMasks(maskSum, mMask);
			}				
		}	
		
		/* Descobrimos o contorno da máscara, como podem existir mais de uma região da mesma cor, temos que somar todas */		
		if(maskSum != null){
			List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
			contours.clear();
			// RETR_EXTERNAL keeps only outer contours, so holes inside a region are not subtracted
			// and nested regions are not counted twice.
			Imgproc.findContours(maskSum, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
			Iterator<MatOfPoint> each = contours.iterator();
			while (each.hasNext()) {
				MatOfPoint wrapper = each.next();
				double area = Imgproc.contourArea(wrapper);				
				total+=area;
			}		
			total /= image.width()*image.height();			
			total *= config.getCornerSetup().getRealH() * config.getCornerSetup().getRealW();
			if(showMask)
				ImgUtil.displayImage(ImgUtil.mat2BufferedImage(maskSum), total);
				
		}
		
		if(row!=null){
			row.setArea(total);
			Mat mascara = new Mat();
			Mat imagem = new Mat();
			// Scales to a height of 268 pixels and keeps the aspect ratio. For example, 1000x500
			// becomes 536x268.
			Imgproc.resize(image, imagem, new Size((int)(268*image.size().width/image.size().height), 268));
			Imgproc.resize(maskSum, mascara, new Size((int)(268*image.size().width/image.size().height), 268));
			row.setImagem(ImgUtil.mat2BufferedImage(imagem));
			row.setMascara(ImgUtil.mat2BufferedImage(mascara));
		}
		
		return total;
	}
	
	public static Mat bufferedImageToMat(BufferedImage bi) {
		// The raster must be a DataBufferByte with three bytes per pixel in BGR order, as in
		// TYPE_3BYTE_BGR. The bytes are copied as they are, with no conversion.
		Mat mat = new Mat(bi.getHeight(), bi.getWidth(), CvType.CV_8UC3);
		byte[] data = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
		mat.put(0, 0, data);
		return mat;
	}
	
	/**
	 * Calcula a área, o maior raio, a largura e a altura da região coberta pelos intervalos de cores configurados,
	 * em relação às dimensões da imagem inteira.
	 * @param bi
	 * @param config
	 * @param wholeImgW
	 * @param wholeImgH
	 * @param identificadores String de identificadores de uma imagem, passados opcionalmente.
	 * @return
	 */
	
	public static AIProcessRow calculateArea(BufferedImage bi, Configuracao config, int wholeImgW, int wholeImgH, 
			String identificadores, boolean resizedOutput){
		
		double total = 0;		
		Mat mascara = null;
		Mat maskSum = null;
		
		AIProcessRow row = new AIProcessRow();
		
		/* Para cada intervalo de cor, resgatamos a máscara correspondente e unimos */		
		Mat image = bufferedImageToMat(bi);
		for(int i =0; i<config.getCores().size(); i++){
			Mat mMask = new Mat();			
			ColorInterval ci = config.getCores().get(i);
			Core.inRange(image, ci.computeLowerBound(), ci.computeUpperBound(), mMask);
			if(maskSum == null){
				maskSum = mMask;
			}else{
				maskSum = ImgUtil.sumMasks(maskSum, mMask);
			}				
		}	
		
		
		if(maskSum != null){
			/* Descobrimos o contorno da máscara */
			List<MatOfPoint> contours = new ArrayList<MatOfPoint>();			
			contours.clear();
			Imgproc.findContours(maskSum, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

			/* Fazer o enquadramento circular e retangular para pegar altura e largura */
			MatOfPoint2f[] contoursPoly  = new MatOfPoint2f[contours.size()];
	        Rect[] boundRect = new Rect[contours.size()];
	        Point[] centers = new Point[contours.size()];
	        float[][] radius = new float[contours.size()][1];

	        for (int i = 0; i < contours.size(); i++) {
	            contoursPoly[i] = new MatOfPoint2f();
	            // Simplifies each contour with a 3-pixel tolerance before fitting the bounding
	            // rectangle and the enclosing circle.
	            Imgproc.approxPolyDP(new MatOfPoint2f(contours.get(i).toArray()), contoursPoly[i], 3, true);
	            boundRect[i] = Imgproc.boundingRect(new MatOfPoint(contoursPoly[i].toArray()));
	            centers[i] = new Point();
	            Imgproc.minEnclosingCircle(contoursPoly[i], centers[i], radius[i]);	            
	        }
	        
	        //Agora determinamos o maior raio:
	        
	        double raio = 0;
	        // index stays -1 when no contour was found. Width and height then become 0, and the
	        // radius is never set.
	        int index = -1;
	        
	        for(int i = 0; i<radius.length; i++)
	        	if(radius[i][0]>raio){
	        		raio = radius[i][0];
	        		index  = i;	        		
	        	}	                
	        
	        if(raio>0){	        	
	        	// Radius, width and height are fractions of the whole image scaled by the real
	        	// size and then by 10. For example, radius 50 px, wholeImgW 1000 and realW 20 give
	        	// 10. The area is not scaled by 10.
	        	row.setRaio((raio / wholeImgW) * config.getCornerSetup().getRealW() * 10);
	        }
	        
	        row.setLargura((index>=0 ? (double) boundRect[index].width / wholeImgW : 0) * config.getCornerSetup().getRealW() * 10);
	        row.setAltura((index>=0 ? (double) boundRect[index].height / wholeImgH : 0) * config.getCornerSetup().getRealH() * 10);
	        	        
	        if(index>=0){
	        	// The circle is drawn onto image in place, before the photo is converted, so it
	        	// appears in the returned photo. Scalar (0,0,255) is red in BGR order.
	        	Scalar color = new Scalar(0,0,255);
	        	Imgproc.circle(image, centers[index], (int)radius[index][0], color);
	        }
	        
			Iterator<MatOfPoint> each = contours.iterator();
			while (each.hasNext()) {
				MatOfPoint wrapper = each.next();
				double area = Imgproc.contourArea(wrapper);
				total+=area;
			}			
			// Divides by the whole image's dimensions, not by bi's dimensions, so a crop is
			// measured against the full frame.
			total /= (wholeImgW * wholeImgH);
			total *= config.getCornerSetup().getRealH() * config.getCornerSetup().getRealW();			
		}
		
		row.setArea(total);
		row.setDescritor(identificadores);
		
		if(resizedOutput){
			mascara = new Mat();
			Mat imagem = new Mat();
			Imgproc.resize(image, imagem, new Size((int)(268*image.size().width/image.size().height), 268));
			Imgproc.resize(maskSum, mascara, new Size((int)(268*image.size().width/image.size().height), 268));
			row.setFoto(ImgUtil.mat2BufferedImage(imagem));
			row.setMascara(ImgUtil.mat2BufferedImage(mascara));
		}else{			
			row.setFoto(mat2BufferedImage(image));
			row.setMascara(mat2BufferedImage(maskSum));
		}
			
		return row;		
	}
	
	/**
	 * Este método retorna a imagem deewarpada, ou seja, com base em distorções criadas por um CornerSetup 
	 * (Configuração dos cantos para fazer o warping), a imagem é deewarpada.
	 * @param image
	 * @param cs
	 * @return
	 */
	
	public static Mat getPerspectiveTransform(Mat image, CornerSetup cs){
		double maxWidth = image.size().width;
		double maxHeight = image.size().height;
		List<Point> target = new ArrayList<Point>();
		List<Point> cantos = findCorners(cs, image);

		// Returns null unless exactly four markers were found.
		if(cantos.size()!=4)
			return null;

		/* Para cada canto identificado, fazemos as associações na imagem destino com base nas coordenadas originais */
		for(int i = 0; i<cantos.size(); i++){
			Point p = cantos.get(i);
			// Each marker is mapped to the target corner of the quadrant it lies in. The quadrants
			// are split at the getQuadranteX and getQuadranteY fractions of the source size. The
			// four markers must fall in different quadrants for the four target points to be
			// distinct.
			if(p.x < maxWidth * cs.getQuadranteX()){
				if(p.y < maxHeight * cs.getQuadranteY())
					target.add(new Point(0,0));
				else
					target.add(new Point(0, cs.getWarpH()-1));
			}
			else{
				if(p.y < maxHeight * cs.getQuadranteY())
					target.add(new Point(cs.getWarpW()-1, 0));
				else
					target.add(new Point(cs.getWarpW()-1, cs.getWarpH()-1));
			}
		}

		// cantos and target are paired by position, so both lists must keep the same order.
		Mat trans = Imgproc.getPerspectiveTransform(Converters.vector_Point2f_to_Mat(cantos),Converters.vector_Point2f_to_Mat(target));
		Mat dest = new Mat();
		Imgproc.warpPerspective(image, dest, trans, new Size(cs.getWarpW(), cs.getWarpH()));

		return dest;
	}

	/**
	 * Este método identifica os marcadores (cantos) dentro de uma imagem, com base em um CornerSetup.
	 * @param cs
	 * @param img
	 * @return
	 */

	public static List<Point> findCorners(CornerSetup cs, Mat img){
		List<Point> corners = new ArrayList<Point>();
		/* Resgatamos a máscara correspondente ao intervalo de cor dos marcadores */
		if(cs.getColorInterval()!=null){
			Mat mMask = new Mat();			
			Core.inRange(img, cs.getColorInterval().computeLowerBound(), cs.getColorInterval().computeUpperBound(), mMask);
			//Descobrimos o contorno da máscara, como podem existir mais de uma região da mesma cor, consideramos apenas as
			//que tenham mais de X pixels, se forem menores serão consideradas ruídos e irão atrapalhar a análise.
			List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
			contours.clear();
			Imgproc.findContours(mMask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
			for(int i = 0; i < contours.size(); i++) {
				MatOfPoint mop = contours.get(i);
				double area = Imgproc.contourArea(mop);
				if(area>cs.getMinArea()){
					Moments p = Imgproc.moments(mop);
					// The centroid is m10/m00 and m01/m00, truncated to int. For a contour, m00 is
					// its area, so it is non-zero whenever the area exceeded a non-negative
					// getMinArea.
					int x = (int) (p.get_m10() / p.get_m00());
					int y = (int) (p.get_m01() / p.get_m00());
					corners.add(new Point(x,y)); //Isso significa que foram encontrados os centros de regiões com área acima de X pixels, logo a cor encontrada é o marcador
				}
			}
		}
		return corners;	
	}

	/**
	 * Este método carrega uma imagem a partir de um caminho e a retorna em um formato BufferedImage.
	 * @param imagePath
	 * @return
	 */
	
	public static BufferedImage loadImage(String imagePath) {
		// Returns null when the file cannot be read or no ImageIO reader accepts it. The error is
		// only printed.
		BufferedImage image = null;		
		try {
			File arquivo = new File(imagePath);
			image = ImageIO.read(arquivo);
		} catch (MalformedURLException mue) {
			System.err.println("url: " + mue.getMessage());
		} catch (IOException ioe) {
			System.err.println("read: " + ioe.getMessage());
		}
		return image;
	}

	/**
	 * Este método converte uma imagem no formato Mat para um formato BufferedImage.
	 * @param m
	 * @return
	 */
	
	public static BufferedImage mat2BufferedImage( Mat m ) {
		// Only 8-bit Mats with 1 channel (gray) or 3 channels (BGR) fit here. Any other layout
		// does not match the target buffer size.
		int type = BufferedImage.TYPE_BYTE_GRAY;
		if ( m.channels() > 1 ) {
			type = BufferedImage.TYPE_3BYTE_BGR;
		}		
		int bufferSize = m.channels()*m.cols()*m.rows();
		byte [] b = new byte[bufferSize];
		m.get(0,0,b); 		
		BufferedImage image = new BufferedImage(m.cols(),m.rows(), type);
		final byte[] targetPixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		System.arraycopy(b, 0, targetPixels, 0, b.length);  
		return image;		
	}

	/**
	 * Aplica filtros à imagem com base em uma configuração dada.
	 * @param image
	 * @param config
	 */
	
	public static void preProcessImage(Mat image, Configuracao config){
		Size tamanho = image.size();
		if(config.getRotate()!=Configuracao.ROTATE_FAZ_NADA){
			// Only portrait images are rotated. Landscape images pass through unchanged.
			if(tamanho.height>tamanho.width){
				// Transpose followed by flip 1 is a 90° clockwise turn. Transpose followed by flip
				// 0 is a 90° counter-clockwise turn.
				Core.transpose(image, image);
				if(config.getRotate()==Configuracao.ROTATE_90CW)
					Core.flip(image, image, 1); // 1: espelha em torno do eixo vertical
				else
					Core.flip(image, image, 0); // 0: espelha em torno do eixo horizontal
				// The size is read again so the resize below uses the rotated aspect ratio.
				tamanho = image.size();
			}
		}
		
		if(config.isResize()){
			if(config.getDesiredWidth()>0){
				// The height keeps the aspect ratio. For example, 1600x1200 with a width of 800
				// becomes 800x600.
				Imgproc.resize(image, image, new Size(config.getDesiredWidth(), (int)(config.getDesiredWidth() * tamanho.height / tamanho.width)));
			}
		}	

		if(config.isLuminosityFilter()){
			// Adds getLumFilterIntensity to every channel with gain 1. For 8-bit images the values
			// saturate at 0 and 255.
			image.convertTo(image, -1, 1.0f, config.getLumFilterIntensity());
		}

	}

	/**
	 * Exibe uma imagem em um JFrame.
	 * @param img
	 */
	
	public static void displayImage(final BufferedImage img) {

		final JFrame f = new JFrame() {
			@Override
			public void paint(Graphics g) {
				Dimension d = getSize();
				Dimension m = getMaximumSize();
				boolean resize = d.width > m.width || d.height > m.height;
				d.width = Math.min(m.width, d.width);
				d.height = Math.min(m.height, d.height);
				if (resize) {
					java.awt.Point p = getLocation();
					setVisible(false);
					setSize(d);
					setLocation(p);
					setVisible(true);
				}
				super.paint(g);
			}
		};

		JPanel p = new ScrollImagePanel(img, f, true);
		f.setContentPane(p);
		// The frame is allowed 35 pixels beyond the image for borders and scrollbars. The initial
		// height is capped at 700.
		f.setMaximumSize(new Dimension(img.getWidth()+35, img.getHeight()+35));
		f.setSize(835, ((img.getHeight()+35<700)?img.getHeight()+35:700));
		f.setLocationRelativeTo(null);
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setVisible(true);
	}

	/**
	 * Exibe uma imagem em um JFrame.
	 * @param img
	 * @param area área da imagem a ser mostrado.
	 */
	
	public static void displayImage(final BufferedImage img, double area) {

		final JFrame f = new JFrame() {
			@Override
			public void paint(Graphics g) {
				Dimension d = getSize();
				Dimension m = getMaximumSize();
				boolean resize = d.width > m.width || d.height > m.height;
				d.width = Math.min(m.width, d.width);
				d.height = Math.min(m.height, d.height);
				if (resize) {
					java.awt.Point p = getLocation();
					setVisible(false);
					setSize(d);
					setLocation(p);
					setVisible(true);
				}
				super.paint(g);
			}
		};

		// The area value is passed to the panel for display.
		JPanel p = new ScrollImagePanel(img, f, true, area);
		f.setContentPane(p);
		f.setMaximumSize(new Dimension(img.getWidth()+35, img.getHeight()+35));
		f.setSize(835, ((img.getHeight()+35<700)?img.getHeight()+35:700));
		f.setLocationRelativeTo(null);
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setVisible(true);
	}

	/**
	 * Converte uma imagem BufferedImage para um array de bytes.
	 * @param bi
	 * @return
	 * @throws IOException
	 */
	
	public static byte[] toByteArray(BufferedImage bi) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ImageIO.write(bi, "png", baos);  
	    baos.flush();          
	    byte[] imageInByte = baos.toByteArray();
	    baos.close();
	    return imageInByte;
	}
	
	/**
	 * Converte um Scalar no formato BGR de volta para uma cor.
	 * @param s
	 * @return
	 */
	
	public static Color scalarToColor(Scalar s){
		// Scalar values are truncated to int. Each value must lie in 0..255, or Color throws
		// IllegalArgumentException.
		return new Color((int)s.val[ColorInterval.RED],(int)s.val[ColorInterval.GREEN],(int)s.val[ColorInterval.BLUE]);
	}
}
