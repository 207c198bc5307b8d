// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.editor;

public class EditableHTMLEditor extends HTMLEditor {

	private boolean usable;

	private final HTMLEditorComponent editor;

	public EditableHTMLEditor(Object a, Object b, Object c) {
		editor = new HTMLEditorComponent(b instanceof com.calnolio.lisa.doc.MediaDocumentSource ? (com.calnolio.lisa.doc.MediaDocumentSource) b : null, true);
		setLayout(new java.awt.BorderLayout());
		add(new javax.swing.JScrollPane(editor), java.awt.BorderLayout.CENTER);
	}

	public HTMLEditorComponent getHTMLEditor() {
		return editor;
	}

	public void setUsable(boolean a) {
		this.usable = a;
		editor.setEditable(a);
	}
}
