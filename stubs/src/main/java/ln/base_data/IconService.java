// Stand-in for the maker's library ln.base_data: turns symbols into Swing icons.
package ln.base_data;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import ln.base_data.other.Symbol;

public class IconService {

	private static final IconService INSTANCE = new IconService();

	public static IconService get() {
		return INSTANCE;
	}

	/** A 16x16 icon for the symbol: a square in a colour chosen from the symbol. */
	public Icon createIcon(Symbol symbol) {
		final int hash = symbol == null ? 0 : symbol.hashCode();
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (symbol == null || symbol.isNIL()) {
					return;
				}
				g.setColor(new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.5f, 0.8f)));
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
		};
	}
}
