// Stand-in for the maker's library com.calnolio.lisa.util: screen-wide UI values, here the font zoom factor (observable, 1.0 = normal).
package com.calnolio.lisa.util;

import ln.base_binding.AbstractObservable;
import ln.base_binding.ValueChangeListener;
import ln.base_data.num.Float32;

public final class Screen {

	/** The font zoom factor; listeners hear of changes. */
	public static final class ZoomFactor extends AbstractObservable<Float32> {

		private volatile Float32 value = Float32.valueOf(1.0f);

		public Object getValueAsObject() {
			return value;
		}

		public void setValue(float zoom) {
			Float32 old = value;
			value = Float32.valueOf(zoom);
			fireValueChanged(old, value);
		}

		public void addChangeListener(ValueChangeListener listener) {
			addValueChangeListener(listener);
		}

		public void removeChangeListener(ValueChangeListener listener) {
			removeValueChangeListener(listener);
		}
	}

	public static final ZoomFactor fontZoomFactor = new ZoomFactor();

	private Screen() {
	}
}
