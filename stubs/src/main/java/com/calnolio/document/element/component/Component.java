// Stand-in for the maker's library com.calnolio.document: a UI component of the document model: a text, its surface (zoom, popups, dialogs) and whether it is shown (projecting).
package com.calnolio.document.element.component;

import com.calnolio.base.collection.solo.WBoolean;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.document.element.window.Surface;

public class Component {

	/** Display settings of a component. */
	public static final class Extras {

		private final double zoomFactor;

		public Extras(double zoomFactor) {
			this.zoomFactor = zoomFactor;
		}

		public double zoomFactor() {
			return zoomFactor;
		}

		public Extras withZoomFactor(double factor) {
			return new Extras(factor);
		}
	}

	public final WObject<Extras> extras = WObject.of(new Extras(1.0));
	public final WBoolean projecting = WBoolean.ofFalse();
	public final WObject<String> text;
	private final Surface surface;

	public Component(String text) {
		this.text = WObject.of(text);
		this.surface = new Surface(this);
	}

	public static Component ofText(String text) {
		return new Component(text);
	}

	public Surface surface() {
		return surface;
	}
}
