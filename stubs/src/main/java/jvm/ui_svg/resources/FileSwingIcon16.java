// Stand-in for the maker's library jvm.ui_svg: a 16x16 icon for a file, wrapping the icon the desktop gives for it.
package jvm.ui_svg.resources;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class FileSwingIcon16 implements SwingIcon {

	private final Icon icon;

	public FileSwingIcon16(Icon icon) {
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		icon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth() {
		return 16;
	}

	@Override
	public int getIconHeight() {
		return 16;
	}
}
