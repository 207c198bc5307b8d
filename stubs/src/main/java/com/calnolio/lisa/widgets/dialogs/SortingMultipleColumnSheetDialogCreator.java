// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class SortingMultipleColumnSheetDialogCreator  {

	public static class SheetDialogResult {
	}
}
