// Stand-in for the maker's library com.calnolio.ui_scaling: the switch of the UI-scaling feature, off in this stand-in: the widgets follow the font zoom instead.
package com.calnolio.ui_scaling.service;

public class UIScaleFeatureToggle {

	public static boolean isFeatureEnabled() {
		return false;
	}
}
