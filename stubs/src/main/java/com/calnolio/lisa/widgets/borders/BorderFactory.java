// Stand-in for the maker's library com.calnolio.lisa.widgets.borders: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.borders;

public class BorderFactory  {

	public static Object getDefaultBorderFactory() {
		return null;
	}
}
