// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.editor;

public class EditableHTMLEditor extends HTMLEditor {

	private boolean usable;

	public EditableHTMLEditor(Object a, Object b, Object c) {
	}

	public Object getHTMLEditor() {
		return null;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
