// Stand-in for the maker's library com.calnolio.lisa.application: the validators of the standard window view settings.
package com.calnolio.lisa.application.viewconfig;

public final class AppFrameViewConfigValidators {

	/** Reads a stored taxonomy configuration and stores it as text. */
	public static class TaxonomyConfigurationViewConfigValidator implements ViewConfigValidator {

		@Override
		public Object validate(String key, Object value) {
			if (value instanceof TaxonomyConfigurationViewConfig) {
				return value;
			}
			return new TaxonomyConfigurationViewConfig(value == null ? null : value.toString());
		}

		@Override
		public Object transformToPersistent(String key, Object value) {
			return value instanceof TaxonomyConfigurationViewConfig ? ((TaxonomyConfigurationViewConfig) value).toPersistent() : value;
		}
	}

	private AppFrameViewConfigValidators() {
	}
}
