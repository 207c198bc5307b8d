// Stand-in for the maker's library com.calnolio.lisa.widgets.util: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.util;

public class ProgressIndicator extends javax.swing.JComponent {

	public ProgressIndicator(int a, int b, int c) {
	}
}
