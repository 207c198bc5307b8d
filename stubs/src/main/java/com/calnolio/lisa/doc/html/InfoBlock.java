// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class InfoBlock extends MediaBlock {

	public InfoBlock(byte a) {
	}

	public void addBlock(java.awt.Component a) {
	}
}
