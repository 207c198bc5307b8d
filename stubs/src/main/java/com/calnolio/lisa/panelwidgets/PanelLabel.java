// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a label showing a value of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class PanelLabel extends LNLabel {

	private final PanelBinding binding = new PanelBinding(v -> setData(v instanceof Data ? (Data<?>) v : Text.valueOf(v == null ? "" : v.toString())));

	public PanelLabel() {
	}

	public PanelLabel(PanelModel model, String key) {
		setModelAndKey(model, key);
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	public Data<?> getTextAsData() {
		return getData();
	}

	public void setText(Data<?> data) {
		setData(data);
	}
}
