// Stand-in for the maker's library com.calnolio.lisa.widgets: a named key stroke of the UI.
package com.calnolio.lisa.widgets;

public class LNKeyStroke  {

	public static final LNKeyStroke START_EDITING = new LNKeyStroke("START_EDITING");

	public static final LNKeyStroke SAVE = new LNKeyStroke("SAVE");

	public static final LNKeyStroke MASTER_KEY = new LNKeyStroke("MASTER_KEY");

	public static final LNKeyStroke MAIN_MENU = new LNKeyStroke("MAIN_MENU");

	public static final LNKeyStroke SORT = new LNKeyStroke("SORT");

	public static final LNKeyStroke PROPERTIES = new LNKeyStroke("PROPERTIES");

	public static final LNKeyStroke PASTE_AS_REFERENCE = new LNKeyStroke("PASTE_AS_REFERENCE");

	public static final LNKeyStroke PASTE = new LNKeyStroke("PASTE");

	public static final LNKeyStroke COPY = new LNKeyStroke("COPY");

	public static final LNKeyStroke CONVERT_TO_UNORDERED_LIST = new LNKeyStroke("CONVERT_TO_UNORDERED_LIST");

	public static final LNKeyStroke CUT = new LNKeyStroke("CUT");

	public static final LNKeyStroke DELETE_SELECTION = new LNKeyStroke("DELETE_SELECTION");

	public static final LNKeyStroke RENAME = new LNKeyStroke("RENAME");

	public static final LNKeyStroke NEW = new LNKeyStroke("NEW");

	private final String name;

	public LNKeyStroke(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The Swing key stroke of this named one (common desktop keys); null if it has none. */
	public javax.swing.KeyStroke getKeyStroke() {
		switch (name) {
			case "COPY": return javax.swing.KeyStroke.getKeyStroke("ctrl C");
			case "CUT": return javax.swing.KeyStroke.getKeyStroke("ctrl X");
			case "PASTE": return javax.swing.KeyStroke.getKeyStroke("ctrl V");
			case "PASTE_AS_REFERENCE": return javax.swing.KeyStroke.getKeyStroke("ctrl shift V");
			case "NEW": return javax.swing.KeyStroke.getKeyStroke("ctrl N");
			case "SAVE": return javax.swing.KeyStroke.getKeyStroke("ctrl S");
			case "DELETE_SELECTION": return javax.swing.KeyStroke.getKeyStroke("DELETE");
			case "RENAME": return javax.swing.KeyStroke.getKeyStroke("F2");
			case "PROPERTIES": return javax.swing.KeyStroke.getKeyStroke("alt ENTER");
			case "MAIN_MENU": return javax.swing.KeyStroke.getKeyStroke("F10");
			case "MASTER_KEY": return javax.swing.KeyStroke.getKeyStroke("ctrl alt shift M");
			default: return null;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
