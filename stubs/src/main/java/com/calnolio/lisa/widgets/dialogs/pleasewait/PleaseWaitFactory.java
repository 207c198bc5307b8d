// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

public class PleaseWaitFactory  {

	public static Object showDialog(Object a, ln.base_data.Data<?> b, Object c) {
		return null;
	}

	public static void showDialog(com.calnolio.lisa.ui.UIContext a, ln.base_data.Data<?> b, Runnable c, Object d) {
	}

	public static Boolean showIfNecessary(Object a, ln.base_data.Data<?> b, Object c) {
		return null;
	}

	public static com.calnolio.lisa.license.activation.LicensingState showIfNecessary(com.calnolio.lisa.ui.UIContext a, ln.base_data.i18n.UIText b, com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitStatusForwarder c, Object d) {
		return null;
	}

	public static Object showIfNecessary(com.calnolio.lisa.ui.UIContext a, ln.base_data.Data b, Object c, com.calnolio.lisa.util.interrupt.UserAbortController d, java.util.function.Consumer<com.calnolio.lisa.util.status.StatusListener> e, java.util.function.Consumer<com.calnolio.lisa.util.status.StatusListener> f) {
		return null;
	}
}
