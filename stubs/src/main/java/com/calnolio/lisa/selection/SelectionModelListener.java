// Stand-in for the maker's library com.calnolio.lisa.selection: a plain stand-in of the UI framework.
package com.calnolio.lisa.selection;

public class SelectionModelListener  {
}
