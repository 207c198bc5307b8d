// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a multi-line label showing a value of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.MultiLineLabel;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class PanelMultiLineLabel extends MultiLineLabel {

	private final PanelBinding binding = new PanelBinding(v -> setTextAsData(v instanceof Data ? (Data<?>) v : Text.valueOf(v == null ? "" : v.toString())));

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
