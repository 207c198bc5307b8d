// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class ParagraphBlock extends MediaBlock {

	private final java.util.List<MediaContent> contents = new java.util.ArrayList<>();

	public ParagraphBlock() {
	}

	public void addContent(MediaContent content) {
		contents.add(content);
	}

	public java.util.List<MediaContent> getContents() {
		return contents;
	}

	/** Adds the text of the tokenizer's phrase. */
	public void fill(com.calnolio.lisa.doc.editor.PhraseTokenizer tokenizer) {
		contents.add(new TextContent(tokenizer.getText()));
	}

	public ParagraphBlock(Object a) {
	}

	public ParagraphBlock(String a) {
	}

	public ParagraphBlock(String a, Object b) {
	}
}
