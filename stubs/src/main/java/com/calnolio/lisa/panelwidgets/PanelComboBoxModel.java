// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a combo box model whose selection is a value of a panel model; only a selection that differs from that value is written into it.
package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;

import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;

public class PanelComboBoxModel extends DefaultLNComboBoxModel<Object> {

	protected PanelModel model;
	/** Whether the model follows the panel model (between activate and deactivate). */
	protected boolean active;
	private String key;
	private boolean settingItems;
	private final PropertyChangeListener modelListener = e -> super.setSelectedItem(e.getNewValue());

	public PanelComboBoxModel() {
	}

	public PanelComboBoxModel(PanelModel model, String key) {
		setModelAndKey(model, key);
	}

	public void setModelAndKey(PanelModel model, String key) {
		deactivate();
		this.model = model;
		this.key = key;
		activate();
	}

	public void activate() {
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
			super.setSelectedItem(model.get(key));
			active = true;
		}
	}

	public void deactivate() {
		if (model != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
		}
		active = false;
	}

	/** Read-only while the panel model is a detail panel section model without write access. */
	public boolean isReadOnly() {
		return model instanceof com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel
				&& ((com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel) model).getDPSectionMode() != com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel.DPSectionMode.WRITE_ACCESS;
	}

	/** The selection that the new items leave goes into the panel model once, if it differs (not the passing one while they are put in). */
	@Override
	public void setItemList(java.util.Collection<?> items) {
		settingItems = true;
		try {
			super.setItemList(items);
		} finally {
			settingItems = false;
		}
		setSelectedItem(getSelectedItem());
	}

	/** A selection made goes into the panel model; one equal to the model's value leaves it untouched (not changed). */
	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		if (model != null && !settingItems && !java.util.Objects.equals(model.get(key), item)) {
			model.set(key, item);
		}
	}
}
