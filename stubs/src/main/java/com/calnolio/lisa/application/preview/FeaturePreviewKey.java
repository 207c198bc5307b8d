// Stand-in for the maker's library com.calnolio.lisa.application: features shown only as preview, switched on by the system property "calnolio.preview.<NAME>".
package com.calnolio.lisa.application.preview;

public enum FeaturePreviewKey {
	CALNOLIO_IDE, STYLE_SHEETS;

	public boolean isActivated() {
		return Boolean.getBoolean("calnolio.preview." + name());
	}
}
