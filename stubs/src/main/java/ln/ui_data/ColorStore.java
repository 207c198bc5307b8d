// Stand-in for the maker's library ln.ui_data: the named colours of the UI.
package ln.ui_data;

import java.awt.Color;

public final class ColorStore {

	public static final Color ALICE_BLUE = new Color(0xF0F8FF);

	private ColorStore() {
	}
}
