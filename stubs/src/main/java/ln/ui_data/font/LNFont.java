// Stand-in for the maker's library ln.ui_data: an AWT font that derives its bold/italic variants.
package ln.ui_data.font;

import java.awt.Font;

public class LNFont extends Font {

	public LNFont(Font font) {
		super(font);
	}

	public LNFont deriveFont(boolean bold, boolean italic) {
		return new LNFont(deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0)));
	}

	/** Makes this the font the graphics draw with. */
	public void installFont(java.awt.Graphics2D g) {
		g.setFont(this);
	}

	public int getAWTSize() {
		return getSize();
	}

	/** The metrics of this font as the component draws it. */
	public java.awt.FontMetrics getFontMetrics(java.awt.Component component) {
		return component.getFontMetrics(this);
	}
}
