// Stand-in for the maker's library com.calnolio.lisa.license: the info dialog about the licence; callers may add a panel of their own.
package com.calnolio.lisa.license;

import java.awt.Component;

import com.calnolio.lisa.ui.UIContext;

public final class LicenseInfoDialogCreator {

	/** Supplies an extra panel for the licence info dialog. */
	public interface AdditionalPanelProvider {

		Component createAdditionalComponent(UIContext uiContext);
	}

	private LicenseInfoDialogCreator() {
	}
}
