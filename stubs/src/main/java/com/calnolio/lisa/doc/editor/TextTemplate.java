// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.editor;

public class TextTemplate  {

	public static TextTemplate create(String a, com.calnolio.lisa.doc.html.MediaDocument b) {
		return null;
	}

	public Object getShortCut() {
		return null;
	}

	public boolean isDisabled() {
		return false;
	}
}
