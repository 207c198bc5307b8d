// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger.ui: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger.ui;

public class ProcessLoggerViewDialogCreator  {

	public static void showDialog(Object a, com.calnolio.common.dom.base.DOMUIContext b, ln.base_data.i18n.UIText c, Object d, boolean e) {
	}
}
