// Stand-in for the maker's library com.calnolio.lisa.doc.html: a cell of a table of a media document; holds blocks.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;

public class TableDataBlock extends MediaBlock {

	private final List<MediaBlock> blocks = new ArrayList<>();
	private boolean header;
	private int columnWidth;
	private byte horizontalAlignment;
	private byte verticalAlignment;

	public TableDataBlock() {
	}

	public TableDataBlock(MediaBlock block) {
		addBlock(block);
	}

	public TableDataBlock(String text) {
		addBlock(new ParagraphBlock(new TextContent(text)));
	}

	public TableDataBlock(boolean header, String text) {
		this(text);
		this.header = header;
	}

	public TableDataBlock(boolean header, Data<?> text) {
		addBlock(new ParagraphBlock(new TextContent(text)));
		this.header = header;
	}

	public TableDataBlock(boolean header, Data<?> text, DataFormatContext context) {
		addBlock(new ParagraphBlock(new TextContent(text, context)));
		this.header = header;
	}

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	public List<MediaBlock> getBlocks() {
		return blocks;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public void setHorizontalAlignment(byte horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setVerticalAlignment(byte verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (MediaBlock b : blocks) {
			sb.append(b);
		}
		return sb.toString();
	}
}
