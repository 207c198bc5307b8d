// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNKeyStroke  {

	public static final Object START_EDITING = null;

	public static final Object SAVE = null;

	public static final Object MASTER_KEY = null;

	public static final Object MAIN_MENU = null;

	public static final Object SORT = null;

	public static final Object PROPERTIES = null;

	public static final Object PASTE_AS_REFERENCE = null;

	public static final Object PASTE = null;

	public static final Object COPY = null;

	public static final Object CONVERT_TO_UNORDERED_LIST = null;

	public static final Object CUT = null;

	public static final Object DELETE_SELECTION = null;

	public static final Object RENAME = null;

	public static final Object NEW = null;
}
