// Stand-in for the maker's library com.calnolio.lisa.license: the activation state of an installation.
package com.calnolio.lisa.license.activation;

import ln.base_data.i18n.UIText;

public enum LicensingState {
	ACTIVATED("Aktiviert"), INACTIVE("Nicht aktiviert"), BLOCKED("Gesperrt"), BLOCKED_THROUGH_FRAUD("Wegen möglichen Missbrauchs gesperrt"),
	TEMPORARY_BLOCKED_BY_OFFLINE_UPDATE("Wegen eines unvollständigen Offline-Updates gesperrt"),
	TEMPORARY_BLOCKED_BY_ONLINE_UPDATE("Wegen eines unvollständigen Online-Updates gesperrt");

	private final String text;

	LicensingState(String text) {
		this.text = text;
	}

	/** Blocked for now (by the licence server, until it is unblocked); a block for fraud is not temporary. */
	public boolean isTemporaryBlocked() {
		return this == BLOCKED || this == TEMPORARY_BLOCKED_BY_OFFLINE_UPDATE || this == TEMPORARY_BLOCKED_BY_ONLINE_UPDATE;
	}

	public UIText getUiText() {
		return UIText.DE(text);
	}

	public static UIText getNoUpdateText(LicensingState state) {
		return UIText.DE("Ein Software-Update ist nicht möglich. Lizenzstatus: " + (state == null ? "unbekannt" : state.text));
	}

	public static UIText getNoLicenseRefreshText(LicensingState state) {
		return UIText.DE("Die Lizenz kann nicht aktualisiert werden. Lizenzstatus: " + (state == null ? "unbekannt" : state.text));
	}
}
