// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class ListBulletBlock extends MediaBlock {

	public ListBulletBlock() {
	}

	public ListBulletBlock(String a) {
	}

	public ListBulletBlock(Object a) {
	}

	public ListBulletBlock(ln.base_data.Data<?> a) {
	}

	public void addBlock(java.awt.Component a) {
	}

	private final java.util.List<MediaBlock> blocks = new java.util.ArrayList<>();

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}
}
