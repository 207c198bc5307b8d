// Stand-in for the maker's library com.calnolio.user: the kinds of access to a database, each with the login permission it needs.
package com.calnolio.user.server;

import com.calnolio.user.shared.misc.UserPermissions.LoginPermissions;

import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;

public enum DatabaseAccessType {
	NONE(null, "Kein Zugriff"),
	READ(null, "Lesender Zugriff"),
	WRITE(null, "Schreibender Zugriff"),
	LOGIN_RICH_CLIENT(LoginPermissions.LoginRichClientPermission, "Keine Berechtigung zur Anmeldung mit dem Client"),
	LOGIN_ALTERNATIVE_CLIENT(LoginPermissions.LoginAlternativeClientPermission,
			"Keine Berechtigung zur Anmeldung mit einem alternativen Client"),
	LOGIN_EXCEL_CLIENT(LoginPermissions.LoginAlternativeClientPermission, "Keine Berechtigung zur Anmeldung mit Excel"),
	LOGIN_REST_CLIENT(LoginPermissions.LoginRESTClientPermission, "Keine Berechtigung zur Anmeldung über REST");

	private final Permission requiredAccessPermission;
	private final String accessDeniedMessage;

	DatabaseAccessType(Permission requiredAccessPermission, String accessDeniedMessage) {
		this.requiredAccessPermission = requiredAccessPermission;
		this.accessDeniedMessage = accessDeniedMessage;
	}

	/** The login permission this access needs, or null for plain reading and writing. */
	public Permission getRequiredAccessPermission() {
		return requiredAccessPermission;
	}

	public UIText getAccessDeniedMessage() {
		return UIText.DE(accessDeniedMessage);
	}
}
