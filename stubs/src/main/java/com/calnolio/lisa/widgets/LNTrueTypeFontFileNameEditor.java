// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNTrueTypeFontFileNameEditor extends LNFileNameEditor {

	public static LNTrueTypeFontFileNameEditor createLNTrueTypeFontFileNameEditorEmbedded(com.calnolio.lisa.widgets.LNFileNameEditor a) {
		return null;
	}

	public LNTrueTypeFontFileNameEditor fontIsValidProperty() {
		return this;
	}

	private final java.util.List<java.awt.Component> listeners = new java.util.ArrayList<>();

	public void addListener(java.awt.Component a) {
		listeners.add(a);
	}
}
