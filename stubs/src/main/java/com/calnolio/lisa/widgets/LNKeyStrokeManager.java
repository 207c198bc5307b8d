// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNKeyStrokeManager  {

	public static Object addKeyAccelerator(java.awt.Component a, Object b, java.awt.Component c) {
		return null;
	}

	public static Object removeKeyAccelerator(java.awt.Component a, Object b) {
		return null;
	}
}
