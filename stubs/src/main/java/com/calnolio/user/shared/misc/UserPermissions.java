// Stand-in for the maker's library com.calnolio.user: the permissions of the server administration and of the logins, by name.
package com.calnolio.user.shared.misc;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;

public final class UserPermissions {

	private UserPermissions() {
	}

	public static final class ServerPermissions {

		public static final String CATEGORY = "ServerPermissions";

		public static final Permission LibrariesPermission = Permission.createPermission(false, "LibrariesPermission", CATEGORY);
		public static final Permission UpdateServerPermission = Permission.createPermission(false, "UpdateServerPermission", CATEGORY);
		public static final Permission FileServerPermission = Permission.createPermission(false, "FileServerPermission", CATEGORY);
		public static final Permission SystemSettingsPermission = Permission.createPermission(false, "SystemSettingsPermission", CATEGORY);
		public static final Permission DatabaseDirectoryPermission = Permission.createPermission(false, "DatabaseDirectoryPermission", CATEGORY);
		public static final Permission AuthenticationPermission = Permission.createPermission(false, "AuthenticationPermission", CATEGORY);
		public static final Permission LnlpPermission = Permission.createPermission(false, "LnlpPermission", CATEGORY);
		public static final Permission ProxySettingsPermission = Permission.createPermission(false, "ProxySettingsPermission", CATEGORY);
		public static final Permission ChangePortPermission = Permission.createPermission(false, "ChangePortPermission", CATEGORY);
		public static final Permission EmailConfigPermission = Permission.createPermission(false, "EmailConfigPermission", CATEGORY);
		public static final Permission JobConfigPermission = Permission.createPermission(false, "JobConfigPermission", CATEGORY);
		public static final Permission LicensingPermission = Permission.createPermission(false, "LicensingPermission", CATEGORY);
		public static final Permission WebServerPermission = Permission.createPermission(false, "WebServerPermission", CATEGORY);
		public static final Permission LicenseServerPermission = Permission.createPermission(false, "LicenseServerPermission", CATEGORY);
		public static final Permission ExportUpdatePermission = Permission.createPermission(false, "ExportUpdatePermission", CATEGORY);
		public static final Permission EricPermission = Permission.createPermission(false, "EricPermission", CATEGORY);
		public static final Permission WorkspaceLogsPermission = Permission.createPermission(false, "WorkspaceLogsPermission", CATEGORY);
		public static final Permission WorkspaceUsersPermission = Permission.createPermission(false, "WorkspaceUsersPermission", CATEGORY);
		public static final Permission WorkspaceDatabasesPermission = Permission.createPermission(false, "WorkspaceDatabasesPermission", CATEGORY);
		public static final Permission ServerActionsPermission = Permission.createPermission(false, "ServerActionsPermission", CATEGORY);
		public static final Permission SslCertificatePermission = Permission.createPermission(false, "SslCertificatePermission", CATEGORY);

		/**
		 * The permissions of the configuration workspace, each for a part of the server's configuration (databases,
		 * users, log file and the server actions have their own).
		 */
		public static final Set<Permission> WorkspaceConfigurationPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(
				java.util.List.of(LibrariesPermission, UpdateServerPermission, FileServerPermission, SystemSettingsPermission,
						DatabaseDirectoryPermission, AuthenticationPermission, LnlpPermission, ProxySettingsPermission, ChangePortPermission,
						EmailConfigPermission, JobConfigPermission, LicensingPermission, WebServerPermission, LicenseServerPermission,
						ExportUpdatePermission, EricPermission, SslCertificatePermission)));

		public static final Map<String, Permission> IDENTIFIER_TO_PERMISSION_MAP;
		public static final Map<Permission, UIName> PERMISSION_TO_UI_NAME_MAP;
		/** A new user holds none of the server permissions. */
		public static final Set<Permission> INITIAL_USER_PERMISSIONS = Collections.emptySet();

		static {
			Map<String, Permission> byIdentifier = new LinkedHashMap<>();
			Map<Permission, UIName> names = new LinkedHashMap<>();
			byIdentifier.put("LibrariesPermission", LibrariesPermission);
			names.put(LibrariesPermission, UIName.DE("Libraries"));
			byIdentifier.put("UpdateServerPermission", UpdateServerPermission);
			names.put(UpdateServerPermission, UIName.DE("Update Server"));
			byIdentifier.put("FileServerPermission", FileServerPermission);
			names.put(FileServerPermission, UIName.DE("File Server"));
			byIdentifier.put("SystemSettingsPermission", SystemSettingsPermission);
			names.put(SystemSettingsPermission, UIName.DE("System Settings"));
			byIdentifier.put("DatabaseDirectoryPermission", DatabaseDirectoryPermission);
			names.put(DatabaseDirectoryPermission, UIName.DE("Database Directory"));
			byIdentifier.put("AuthenticationPermission", AuthenticationPermission);
			names.put(AuthenticationPermission, UIName.DE("Authentication"));
			byIdentifier.put("LnlpPermission", LnlpPermission);
			names.put(LnlpPermission, UIName.DE("Lnlp"));
			byIdentifier.put("ProxySettingsPermission", ProxySettingsPermission);
			names.put(ProxySettingsPermission, UIName.DE("Proxy Settings"));
			byIdentifier.put("ChangePortPermission", ChangePortPermission);
			names.put(ChangePortPermission, UIName.DE("Change Port"));
			byIdentifier.put("EmailConfigPermission", EmailConfigPermission);
			names.put(EmailConfigPermission, UIName.DE("Email Config"));
			byIdentifier.put("JobConfigPermission", JobConfigPermission);
			names.put(JobConfigPermission, UIName.DE("Job Config"));
			byIdentifier.put("LicensingPermission", LicensingPermission);
			names.put(LicensingPermission, UIName.DE("Licensing"));
			byIdentifier.put("WebServerPermission", WebServerPermission);
			names.put(WebServerPermission, UIName.DE("Web Server"));
			byIdentifier.put("LicenseServerPermission", LicenseServerPermission);
			names.put(LicenseServerPermission, UIName.DE("License Server"));
			byIdentifier.put("ExportUpdatePermission", ExportUpdatePermission);
			names.put(ExportUpdatePermission, UIName.DE("Export Update"));
			byIdentifier.put("EricPermission", EricPermission);
			names.put(EricPermission, UIName.DE("Eric"));
			byIdentifier.put("WorkspaceLogsPermission", WorkspaceLogsPermission);
			names.put(WorkspaceLogsPermission, UIName.DE("Workspace Logs"));
			byIdentifier.put("WorkspaceUsersPermission", WorkspaceUsersPermission);
			names.put(WorkspaceUsersPermission, UIName.DE("Workspace Users"));
			byIdentifier.put("WorkspaceDatabasesPermission", WorkspaceDatabasesPermission);
			names.put(WorkspaceDatabasesPermission, UIName.DE("Workspace Databases"));
			byIdentifier.put("ServerActionsPermission", ServerActionsPermission);
			names.put(ServerActionsPermission, UIName.DE("Server Actions"));
			byIdentifier.put("SslCertificatePermission", SslCertificatePermission);
			names.put(SslCertificatePermission, UIName.DE("Ssl Certificate"));
			IDENTIFIER_TO_PERMISSION_MAP = Collections.unmodifiableMap(byIdentifier);
			PERMISSION_TO_UI_NAME_MAP = Collections.unmodifiableMap(names);
		}

		private ServerPermissions() {
		}
	}

	public static final class LoginPermissions {

		public static final String CATEGORY = "LoginPermissions";

		public static final Permission LoginWebServiceCalnoLioWebClientPermission = Permission.createPermission(false, "LoginWebServiceCalnoLioWebClientPermission", CATEGORY);
		public static final Permission LoginAlternativeClientPermission = Permission.createPermission(false, "LoginAlternativeClientPermission", CATEGORY);
		public static final Permission LoginRESTClientPermission = Permission.createPermission(false, "LoginRESTClientPermission", CATEGORY);
		public static final Permission LoginRichClientPermission = Permission.createPermission(false, "LoginRichClientPermission", CATEGORY);

		public static final UIText LOGIN_RICH_CLIENT_TEXT = UIText.DE("Anmeldung mit dem Client");
		public static final UIText LOGIN_REST_TEXT = UIText.DE("Anmeldung über REST");
		public static final UIText LOGIN_ALTERNATIVE_CLIENT_TEXT = UIText.DE("Anmeldung mit einem alternativen Client");
		public static final UIText LOGIN_WEB_SERVICE_CALNOLIO_WEB_CLIENT_TEXT = UIText.DE("Anmeldung mit dem Web-Client");

		private LoginPermissions() {
		}
	}
}
