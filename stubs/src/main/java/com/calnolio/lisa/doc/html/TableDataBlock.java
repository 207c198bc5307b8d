// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class TableDataBlock extends MediaBlock {

	private byte verticalAlignment;

	private byte horizontalAlignment;

	private boolean header;

	private int columnWidth;

	private final java.util.List<MediaBlock> blocks = new java.util.ArrayList<>();

	public TableDataBlock() {
	}

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	public TableDataBlock(String a) {
	}

	public TableDataBlock(Object a) {
	}

	public TableDataBlock(boolean a, ln.base_data.text.Text b) {
	}

	public TableDataBlock(boolean a, String b) {
	}

	public TableDataBlock(boolean a, ln.base_data.Data b) {
	}

	public TableDataBlock(boolean a, ln.base_data.i18n.UIText b, ln.base_data.locale.DataFormatContext c) {
	}

	public void addBlock(java.awt.Component a) {
	}

	public void setColumnWidth(int a) {
		this.columnWidth = a;
	}

	public void setHeader(boolean a) {
		this.header = a;
	}

	public void setHorizontalAlignment(byte a) {
		this.horizontalAlignment = a;
	}

	public void setVerticalAlignment(byte a) {
		this.verticalAlignment = a;
	}
}
