// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: ties a widget to one value of a panel model, both ways; a value equal to the model's leaves the model unchanged.
package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

final class PanelBinding {

	private PanelModel model;
	private String key;
	private final Consumer<Object> show;
	private final PropertyChangeListener listener;
	private boolean updating;

	PanelBinding(Consumer<Object> show) {
		this.show = show;
		this.listener = e -> refresh();
	}

	void bind(PanelModel model, String key) {
		unbind();
		this.model = model;
		this.key = key;
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
			refresh();
		}
	}

	void unbind() {
		if (model != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(key, listener);
		}
	}

	void refresh() {
		if (model != null && !updating) {
			updating = true;
			try {
				show.accept(model.get(key));
			} finally {
				updating = false;
			}
		}
	}

	/** Writes a value the user entered into the model; one equal to the model's leaves it untouched (not changed). */
	void store(Object value) {
		if (model != null && !updating && !java.util.Objects.equals(model.get(key), value)) {
			updating = true;
			try {
				model.set(key, value);
			} finally {
				updating = false;
			}
		}
	}

	PanelModel getModel() {
		return model;
	}

	String getKey() {
		return key;
	}
}
