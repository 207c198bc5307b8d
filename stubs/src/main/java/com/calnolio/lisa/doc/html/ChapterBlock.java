// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class ChapterBlock extends MediaBlock {

	public void addHyperlinkTarget(String[] a) {
	}

	public ChapterBlock(Object a) {
	}
}
