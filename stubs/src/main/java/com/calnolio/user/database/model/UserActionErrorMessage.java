// Stand-in for the maker's library com.calnolio.user: the messages of the server actions a user may be refused.
package com.calnolio.user.database.model;

import ln.base_data.i18n.UIText;

public enum UserActionErrorMessage {
	SERVER_BLOCK_ERROR("Der Server konnte nicht gesperrt werden."),
	SERVER_UNBLOCK_ERROR("Der Server konnte nicht entsperrt werden."),
	SERVER_RESTART_ERROR("Der Server konnte nicht neu gestartet werden."),
	SERVER_SHUT_DOWN_ERROR("Der Server konnte nicht beendet werden."),
	SERVER_UPDATE_ERROR("Der Server konnte nicht aktualisiert werden."),
	SSL_CERTIFICATE_ERROR("Das SSL-Zertifikat konnte nicht übernommen werden.");

	private final String text;

	UserActionErrorMessage(String text) {
		this.text = text;
	}

	public UIText getMessage() {
		return UIText.DE(text);
	}
}
