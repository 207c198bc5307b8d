// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.explorer;

public class SortedExplorerViewModel  {

	public SortedExplorerViewModel(Object a) {
	}
}
