// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger.ui: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger.ui;

public class ProcessLoggerDialogCreator  {

	public static Object startAndShow(Object a, com.calnolio.lisa.ui.UIContext b, com.calnolio.document.locale.UIText c, Object d, String e, boolean f, ln.base_data.text.Text g) {
		return null;
	}
}
