// Stand-in for the maker's library com.calnolio.lisa.doc.html: a paragraph of a media document: a list of text, link and object contents.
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

	/** Adds the contents of the tokenizer's phrase (text runs and links). */
	public void fill(com.calnolio.lisa.doc.editor.PhraseTokenizer tokenizer) {
		contents.addAll(tokenizer.tokenize());
	}

	private String paragraphStyleID;

	public ParagraphBlock(MediaContent content) {
		addContent(content);
	}

	public ParagraphBlock(String paragraphStyleID) {
		this.paragraphStyleID = paragraphStyleID;
	}

	public ParagraphBlock(String paragraphStyleID, MediaContent content) {
		this(paragraphStyleID);
		addContent(content);
	}

	/** The text of all contents. */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (MediaContent c : contents) {
			sb.append(c.getText());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getText();
	}
}
