// Stand-in for the maker's library jvm.ui_svg: a named 16x16 icon of the user interface (drawn as a coloured square chosen by the name).
package jvm.ui_svg.resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class ResourceSwingIcon16 implements SwingIcon {

	private final String name;

	public ResourceSwingIcon16(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
		g.fillRect(x + 2, y + 2, 12, 12);
	}

	@Override
	public int getIconWidth() {
		return 16;
	}

	@Override
	public int getIconHeight() {
		return 16;
	}

	@Override
	public String toString() {
		return name;
	}
}
