// Stand-in for the maker's library com.calnolio.lisa.doc.html: a bulleted or numbered list of a media document.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

public class ListBlock extends MediaBlock {

	private final boolean numbered;
	private final List<ListBulletBlock> bullets = new ArrayList<>();

	public ListBlock(boolean numbered) {
		this.numbered = numbered;
	}

	public boolean isNumbered() {
		return numbered;
	}

	public void addBullet(ListBulletBlock bullet) {
		bullets.add(bullet);
	}

	public List<ListBulletBlock> getBullets() {
		return bullets;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int i = 1;
		for (ListBulletBlock b : bullets) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(numbered ? (i++) + ". " : "- ").append(b);
		}
		return sb.toString();
	}
}
