// Stand-in for the maker's library com.calnolio.common: DOMStart with the members the project calls, values held in memory.
package com.calnolio.common.dom.base;

public class DOMStart {

	public static Object showDialogFromFileWithoutPleaseWait(com.calnolio.lisa.ui.UIContext a0, ln.base_data.i18n.UIText a1, com.calnolio.common.dom.base.section.DOMSectionConfig a2, Object a3, com.calnolio.common.dom.base.section.DOMLicenseProvider a4, java.io.File a5, com.calnolio.common.dom.base.DialogCallback a6, boolean a7, java.lang.String a8, long a9) throws java.io.IOException {
		return null;
	}
}
