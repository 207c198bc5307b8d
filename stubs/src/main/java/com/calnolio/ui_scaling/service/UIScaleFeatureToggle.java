// Stand-in for the maker's library com.calnolio.ui_scaling: UIScaleFeatureToggle with the members the project calls, values held in memory.
package com.calnolio.ui_scaling.service;

public class UIScaleFeatureToggle {

	public static boolean isFeatureEnabled() {
		return false;
	}
}
