// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class DetailPanelDialogCreator  {

	public static class Config {
	}

	public static class DialogSizeConfig {
	}
}
