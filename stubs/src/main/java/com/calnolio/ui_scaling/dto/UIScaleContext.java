// Stand-in for the maker's library com.calnolio.ui_scaling: UIScaleContext with the members the project calls, values held in memory.
package com.calnolio.ui_scaling.dto;

public class UIScaleContext {

	public int scaleValue(int a0) {
		return a0;
	}

	public int getOriginalScaleFactor() {
		return 0;
	}
}
