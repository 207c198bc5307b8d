// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class SortingMultipleColumnSheetDialogCreator  {

	public static class SheetDialogResult {
	}

	public static Object showDialog(Object a, com.calnolio.lisa.ui.UIContext b, java.util.List c, com.calnolio.lisa.widgets.sheet.Sheet d, java.util.Map<Integer, com.calnolio.lisa.widgets.table.LNCellFormat> e) {
		return null;
	}
}
