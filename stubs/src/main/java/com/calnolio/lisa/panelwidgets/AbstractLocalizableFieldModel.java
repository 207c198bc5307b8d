// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a localizable field model over one value of a panel model.
package com.calnolio.lisa.panelwidgets;

public abstract class AbstractLocalizableFieldModel<T> implements LocalizableFieldModel<T> {

	private final PanelModel model;
	private final String key;

	protected AbstractLocalizableFieldModel(PanelModel model, String key) {
		this.model = model;
		this.key = key;
	}

	public PanelModel getPanelModel() {
		return model;
	}

	public String getKey() {
		return key;
	}

	@Override
	public T getValue() {
		return model.get(key);
	}

	@Override
	public void setValue(T value) {
		model.set(key, value);
	}
}
