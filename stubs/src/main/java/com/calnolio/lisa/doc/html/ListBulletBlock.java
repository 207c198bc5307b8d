// Stand-in for the maker's library com.calnolio.lisa.doc.html: one entry of a list of a media document; holds blocks.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

public class ListBulletBlock extends MediaBlock {

	private final List<MediaBlock> blocks = new ArrayList<>();

	public ListBulletBlock() {
	}

	public ListBulletBlock(MediaBlock block) {
		addBlock(block);
	}

	public ListBulletBlock(String text) {
		addBlock(new ParagraphBlock(new TextContent(text)));
	}

	public ListBulletBlock(Data<?> text) {
		addBlock(new ParagraphBlock(new TextContent(text)));
	}

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	public List<MediaBlock> getBlocks() {
		return blocks;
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
