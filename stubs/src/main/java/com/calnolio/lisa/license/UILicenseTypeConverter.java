// Stand-in for the maker's library com.calnolio.lisa.license: the UI name of a licence type.
package com.calnolio.lisa.license;

import ln.base_data.i18n.UIText;

public final class UILicenseTypeConverter {

	private UILicenseTypeConverter() {
	}

	public static UIText convert(LicenseType type) {
		if (type == null) {
			return UIText.DE("Unbekannt");
		}
		switch (type) {
			case FULL_VERSION:
				return UIText.DE("Vollversion");
			case TEST_VERSION:
				return UIText.DE("Testversion");
			case PARTNER_VERSION:
				return UIText.DE("Partnerversion");
			default:
				return UIText.DE("Mitarbeiterversion");
		}
	}
}
