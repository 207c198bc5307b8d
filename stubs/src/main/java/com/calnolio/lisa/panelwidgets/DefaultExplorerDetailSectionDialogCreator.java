// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class DefaultExplorerDetailSectionDialogCreator  {

	public static class Builder {
	}

	public static class Result {
	}

	public static com.calnolio.lisa.panelwidgets.DefaultExplorerDetailSectionDialogCreator.Builder newBuilder(Object a, com.calnolio.lisa.ui.UIContext b, ln.base_data.Data<?> c) {
		return null;
	}
}
