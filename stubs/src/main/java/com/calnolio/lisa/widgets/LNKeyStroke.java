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

	@Override
	public String toString() {
		return name;
	}
}
