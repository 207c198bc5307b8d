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

	public MediaBlock getBlock(int index) {
		return blocks.get(index);
	}

	public com.calnolio.lisa.doc.html.MediaBlock[] getBlockChildren() {
		return blocks.toArray(new MediaBlock[0]);
	}

	public int getChildCount() {
		return blocks.size();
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

	/** A new paragraph in the given paragraph style, added at the end. */
	public ParagraphBlock newParagraph(String styleID) {
		ParagraphBlock paragraph = new ParagraphBlock(styleID);
		blocks.add(paragraph);
		return paragraph;
	}

	public java.util.Iterator<com.calnolio.lisa.doc.embedded.MediaDocumentObject> objectIterator() {
		return null;
	}

	public void trimLast() {
	}

	public Object getPDFProperties() {
		return null;
	}

	private Object pDFProperties;

	public void setPDFProperties(Object a) {
		this.pDFProperties = a;
	}
}
