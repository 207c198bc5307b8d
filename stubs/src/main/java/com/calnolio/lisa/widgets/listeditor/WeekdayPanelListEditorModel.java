// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a list editor model of weekdays kept in a panel model.
package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.text.Text;

public class WeekdayPanelListEditorModel extends SimplePanelModelListEditorModel<Object> {

	public WeekdayPanelListEditorModel(PanelModel model, LNCellFormat cellFormat, String key, String... masterKeys) {
		super(model, Text.valueOf("Wochentag"), cellFormat, new LNTableCellType("weekday"), key, masterKeys);
	}
}
