// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger;

public class LogElementType  {

	public static final Object WARNING = null;

	public static final Object ERROR = null;

	public String getPrefix() {
		return null;
	}
}
