// Stand-in for the maker's library com.calnolio.lisa.widgets.button: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.button;

public class LNButtonFactory  {
}
