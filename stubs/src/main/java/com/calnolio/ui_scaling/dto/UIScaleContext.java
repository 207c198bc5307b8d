// Stand-in for the maker's library com.calnolio.ui_scaling: the UI scale of a window as a percentage; every window here has the scale of 100 per cent (UI scaling is off, see UIScaleFeatureToggle), so sizes stay as given.
package com.calnolio.ui_scaling.dto;

public class UIScaleContext {

	/** The scale in per cent. */
	private final int scaleFactor = 100;

	/** The size scaled by the factor. */
	public int scaleValue(int value) {
		return value * scaleFactor / 100;
	}

	/** The scale in per cent, e.g. 150 for one and a half. */
	public int getOriginalScaleFactor() {
		return scaleFactor;
	}
}
