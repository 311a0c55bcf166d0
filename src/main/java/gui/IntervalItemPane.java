package gui;

import data.ColorInterval;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Item da lista de intervalos de cores: mostra o nome, os limites inferior e superior e a tolerância de um intervalo.
 *
 * @see IntervalList
 */

public class IntervalItemPane extends JPanel {

	/**
	 * The lower and upper bounds are shown as colour swatches side by side, separated by a dash.
	 */
	public IntervalItemPane(ColorInterval c) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(c.getNome()));
		add(amostra(c.computeLowerBound()));
		add(new JLabel("-"));
		add(amostra(c.computeUpperBound()));
		add(new JLabel("Tolerância: " + c.getTolerance()));
	}

	private JPanel amostra(org.opencv.core.Scalar s) {
		JPanel p = new JPanel();
		p.setBackground(ImgUtil.scalarToColor(s));
		p.setBorder(BorderFactory.createEtchedBorder());
		// Without a preferred size the empty swatch panel would be too small to show its colour.
		p.setPreferredSize(new Dimension(20, 16));
		return p;
	}

}
