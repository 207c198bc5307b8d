// Stand-in for the maker's library com.calnolio.lisa.widgets.menutree: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.menutree;

public class MenuNode  {

	public static class Key {
	}

	public MenuNode(ln.base_data.Data<?> a, Long b, com.calnolio.lisa.applicationframe.section.SectionClass c, Object d, boolean e, Object f) {
	}

	public void addChild(com.calnolio.lisa.widgets.menutree.MenuNode a) {
	}

	public Object getMenuItemOID() {
		return null;
	}

	public boolean getSectionKey() {
		return false;
	}

	public MenuNode(long a, ln.base_data.Data<?> b, ln.base_data.other.Symbol c, Object d, Object e, int f, boolean g) {
	}
}
