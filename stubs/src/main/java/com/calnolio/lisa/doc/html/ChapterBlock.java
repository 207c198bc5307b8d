// Stand-in for the maker's library com.calnolio.lisa.doc.html: a chapter of a book document: a title, link targets and blocks.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

public class ChapterBlock extends MediaBlock {

	private final Object title;
	private final List<String[]> hyperlinkTargets = new ArrayList<>();
	private final List<MediaBlock> blocks = new ArrayList<>();

	public ChapterBlock(Object title) {
		this.title = title;
	}

	public Object getTitle() {
		return title;
	}

	public void addHyperlinkTarget(String[] target) {
		hyperlinkTargets.add(target);
	}

	public void addBlock(MediaBlock block) {
		blocks.add(block);
	}

	public List<MediaBlock> getBlocks() {
		return blocks;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(title));
		for (MediaBlock b : blocks) {
			sb.append('\n').append(b);
		}
		return sb.toString();
	}
}
