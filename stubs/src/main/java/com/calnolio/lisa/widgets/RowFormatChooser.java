// Stand-in for the maker's library com.calnolio.lisa.widgets: a field to pick a row format (by its ID), bound to a value of a panel model.
package com.calnolio.lisa.widgets;

import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

public class RowFormatChooser extends ListSelectionField {

	public RowFormatChooser(PanelModel model, String key) {
		setLNComboBoxModel(new PanelComboBoxModel(model, key));
	}
}
