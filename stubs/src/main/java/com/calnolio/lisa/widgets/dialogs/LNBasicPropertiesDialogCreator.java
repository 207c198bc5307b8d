// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNBasicPropertiesDialogCreator  {

	public static class BasicProperty {
	}

	public static com.calnolio.lisa.widgets.dialogs.LNBasicPropertiesDialogCreator.BasicProperty showDialog(com.calnolio.lisa.ui.UIContext a, boolean b, boolean c, ln.base_data.text.Name d, ln.base_data.other.Symbol e, int f, ln.base_data.Data g, long h) {
		return null;
	}
}
