// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class MediaDocumentDialogCreator  {

	public interface HyperLinkCallback {
	}

	public static Object showDialog(Object a, com.calnolio.lisa.ui.UIContext b, ln.base_data.i18n.UIText c, com.calnolio.lisa.doc.html.MediaDocument d, int e, int f, boolean g) {
		return null;
	}

	public static Object showDialog(Object a, com.calnolio.lisa.ui.UIContext b, ln.base_data.Data c, com.calnolio.lisa.doc.html.MediaDocument d, Object e, int f, int g, boolean h) {
		return null;
	}

	public static Object showDialog(Object a, com.calnolio.lisa.ui.UIContext b, ln.base_data.i18n.UIText c, Object d, Object e, Object f, int g, int h, boolean i) {
		return null;
	}
}
