// Stand-in for the maker's library jvm.ui_svg: the images of the user interface (drawn here, as the maker's artwork is not part of the project).
package jvm.ui_svg.resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public enum ImageX {
	LogoLN("LN", new Color(0x1F4E79));

	private final String text;
	private final Color color;

	ImageX(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	/** The image in the given size: the text in white on a coloured square. */
	public Image getImage(int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillRoundRect(0, 0, size, size, size / 4, size / 4);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size / 2));
		int w = g.getFontMetrics().stringWidth(text);
		g.drawString(text, (size - w) / 2, size * 2 / 3);
		g.dispose();
		return img;
	}

	public Image getImage() {
		return getImage(64);
	}
}
