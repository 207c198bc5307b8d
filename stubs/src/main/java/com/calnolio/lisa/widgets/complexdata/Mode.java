// Stand-in for the maker's library com.calnolio.lisa.widgets.complexdata: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.complexdata;

public class Mode  {

	public static final Object WRITE = null;
}
