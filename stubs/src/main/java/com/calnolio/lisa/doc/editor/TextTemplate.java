// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a text template of the HTML editor, its shortcut and its document; one without a shortcut is disabled.
package com.calnolio.lisa.doc.editor;

public class TextTemplate implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String shortCut;
	private final com.calnolio.lisa.doc.html.MediaDocument mediaDocument;

	private TextTemplate(String shortCut, com.calnolio.lisa.doc.html.MediaDocument mediaDocument) {
		this.shortCut = shortCut;
		this.mediaDocument = mediaDocument;
	}

	public static TextTemplate create(String shortCut, com.calnolio.lisa.doc.html.MediaDocument mediaDocument) {
		return new TextTemplate(shortCut, mediaDocument);
	}

	public String getShortCut() {
		return shortCut;
	}

	public boolean isDisabled() {
		return shortCut == null || shortCut.isBlank();
	}
}
