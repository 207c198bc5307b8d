// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.listeditor;

public class WeekdayPanelListEditorModel extends SimplePanelModelListEditorModel<Object> {

	public WeekdayPanelListEditorModel(com.calnolio.lisa.panelwidgets.PanelModel a, com.calnolio.lisa.widgets.table.LNCellFormat b, String c, String[] d) {
	}
}
