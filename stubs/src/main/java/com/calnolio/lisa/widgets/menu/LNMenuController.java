// Stand-in for the maker's library com.calnolio.lisa.widgets.menu: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.menu;

public interface LNMenuController  {
}
