// Stand-in for the maker's library ln.ui_data.font: font sizes in points.
package ln.ui_data.font;

public final class FontSize {

	private FontSize() {
	}

	/** A font size in points, in the form java.awt.Font.deriveFont takes. */
	public static float valueOf(int points) {
		return points;
	}
}
