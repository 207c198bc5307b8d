// Stand-in for the maker's library com.calnolio.lisa.doc.html: a formatted document (paragraphs, lists, tables of text, links and objects), kept as blocks in memory.
package com.calnolio.lisa.doc.html;

public class MediaDocument implements java.io.Serializable {

	private final java.util.List<MediaBlock> blocks = new java.util.ArrayList<>();

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	/** A document of one paragraph holding the value's text. */
	public static MediaDocument fromData(ln.base_data.Data data, boolean copy) {
		MediaDocument doc = new MediaDocument();
		doc.addBlock(new ParagraphBlock(new TextContent((ln.base_data.Data<?>) data)));
		return doc;
	}

	/** A document of one paragraph per line of the text. */
	public static MediaDocument fromString(String text, boolean copy) {
		MediaDocument doc = new MediaDocument();
		for (String line : (text == null ? "" : text).split("\\R", -1)) {
			doc.addBlock(new ParagraphBlock(new TextContent(line)));
		}
		return doc;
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

	/** The plain text of the document, one line per paragraph. */
	public ln.base_data.text.TextBlock getTextBlock() {
		return ln.base_data.text.TextBlock.valueOf(toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (MediaBlock block : blocks) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(block);
		}
		return sb.toString();
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	/** The embedded objects of all paragraphs, in order. */
	public java.util.Iterator<com.calnolio.lisa.doc.embedded.MediaDocumentObject> objectIterator() {
		java.util.List<com.calnolio.lisa.doc.embedded.MediaDocumentObject> objects = new java.util.ArrayList<>();
		for (MediaBlock block : blocks) {
			if (block instanceof ParagraphBlock) {
				for (MediaContent c : ((ParagraphBlock) block).getContents()) {
					if (c instanceof ObjectContent) {
						objects.add(((ObjectContent) c).getObject());
					}
				}
			}
		}
		return objects.iterator();
	}

	/** Drops empty paragraphs at the end. */
	public void trimLast() {
		while (!blocks.isEmpty() && blocks.get(blocks.size() - 1) instanceof ParagraphBlock
				&& ((ParagraphBlock) blocks.get(blocks.size() - 1)).getText().trim().isEmpty()
				&& ((ParagraphBlock) blocks.get(blocks.size() - 1)).getContents().stream().noneMatch(c -> c instanceof ObjectContent)) {
			blocks.remove(blocks.size() - 1);
		}
	}

	public Object getPDFProperties() {
		return pDFProperties;
	}

	private Object pDFProperties;

	public void setPDFProperties(Object properties) {
		this.pDFProperties = properties;
	}
}
