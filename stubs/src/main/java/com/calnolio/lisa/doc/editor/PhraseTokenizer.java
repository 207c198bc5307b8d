// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.editor;

public class PhraseTokenizer  {

	private String text = "";

	public PhraseTokenizer(ln.base_data.Data<?> a) {
		this.text = String.valueOf(a);
	}

	public PhraseTokenizer(String a, com.calnolio.lisa.doc.html.HyperlinkContent[] b) {
		this.text = a;
	}

	/** A phrase whose placeholders are filled by the links. */
	public PhraseTokenizer(ln.base_data.Data<?> text, com.calnolio.lisa.doc.html.HyperlinkContent... links) {
		this.text = String.valueOf(text);
	}

	/** The text of the phrase. */
	public String getText() {
		return text;
	}

	public com.calnolio.lisa.doc.html.ParagraphBlock createParagraphBlock() {
		com.calnolio.lisa.doc.html.ParagraphBlock paragraph = new com.calnolio.lisa.doc.html.ParagraphBlock();
		paragraph.fill(this);
		return paragraph;
	}

	public com.calnolio.lisa.doc.html.MediaBlock createParagraphBlock(String a) {
		return null;
	}
}
