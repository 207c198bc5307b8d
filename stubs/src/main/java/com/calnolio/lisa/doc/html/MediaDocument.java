// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class MediaDocument implements java.io.Serializable {

	public void addBlock(java.awt.Component a) {
	}

	private final java.util.List<MediaBlock> blocks = new java.util.ArrayList<>();

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	public static MediaDocument fromData(ln.base_data.Data a, boolean b) {
		return null;
	}

	public static MediaDocument fromString(String a, boolean b) {
		return null;
	}

	public Object getBlock(int a) {
		return null;
	}

	public com.calnolio.lisa.doc.html.MediaBlock[] getBlockChildren() {
		return null;
	}

	public Object getChildCount() {
		return null;
	}

	public Object getTextBlock() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public boolean isEmpty() {
		return blocks.isEmpty();
	}

	public ParagraphBlock newParagraph() {
		ParagraphBlock paragraph = new ParagraphBlock();
		blocks.add(paragraph);
		return paragraph;
	}

	public void newParagraph(String a) {
	}

	public java.util.Iterator<com.calnolio.lisa.doc.embedded.MediaDocumentObject> objectIterator() {
		return null;
	}

	public void trimLast() {
	}
}
