// Stand-in for the maker's library com.calnolio.lisa.widgets.seperators: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.seperators;

public class SeparatorFactory  {

	public static Object createJSeparator(int a) {
		return null;
	}
}
