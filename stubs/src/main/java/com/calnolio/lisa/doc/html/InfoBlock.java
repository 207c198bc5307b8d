// Stand-in for the maker's library com.calnolio.lisa.doc.html: a highlighted box (note, warning) of blocks in a media document.
package com.calnolio.lisa.doc.html;

public class InfoBlock extends MediaBlock {

	private final byte infoType;
	private final java.util.List<MediaBlock> blocks = new java.util.ArrayList<>();

	public InfoBlock(byte infoType) {
		this.infoType = infoType;
	}

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	public java.util.List<MediaBlock> getBlocks() {
		return blocks;
	}
}
