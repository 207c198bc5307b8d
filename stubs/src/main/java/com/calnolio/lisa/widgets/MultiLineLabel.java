// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class MultiLineLabel extends javax.swing.JTextArea {

	public MultiLineLabel() {
	}


	public MultiLineLabel(ln.base_data.Data<?> a) {
	}

	public MultiLineLabel(ln.base_data.i18n.UIText a) {
	}

	public Object getTextAsData() {
		return null;
	}

	public void setFakePreferredSize(boolean a, boolean b) {
	}
}
