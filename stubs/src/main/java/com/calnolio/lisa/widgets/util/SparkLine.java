// Stand-in for the maker's library com.calnolio.lisa.widgets.util: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.util;

public class SparkLine  {

	public static Object getWidth(int a, boolean b) {
		return null;
	}
}
