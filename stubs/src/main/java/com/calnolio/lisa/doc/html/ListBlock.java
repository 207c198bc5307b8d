// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class ListBlock extends MediaBlock {

	public ListBlock(boolean a) {
	}

	public void addBullet(com.calnolio.lisa.doc.html.ListBulletBlock a) {
	}
}
