// Stand-in for the maker's library com.calnolio.user: the user of a session as the server and client see it (name, id, roles, formats, permissions).
package com.calnolio.user.shared.misc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.permission.PermissionContainer;

import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class SessionUser implements Serializable, com.calnolio.user.shared.datamodel.UserInfo {

	private static final long serialVersionUID = 1L;

	private final Name name;
	private final long objectID;
	private UserType userType;
	private final UserAdministrationRole userAdministrationRole;
	private final DatabaseAccessRole databaseAccessRole;
	private final UILanguageTag uiLanguageTag;
	private final UINumberFormat uiNumberFormat;
	private final UINegativeNumberFormat uiNegativeNumberFormat;
	private final UIDateFormat uiDateFormat;
	private final boolean externalAuthentication;
	private final String delegateClass;
	private final String loginName;
	private final String clientVersion;
	private final String email;
	private final HashMap<Object, Object> properties;
	private final Date passwordExpirationDate;
	private final UTC lastLoginTime;
	private final PermissionContainer permissions;
	private final String anonymousUser;
	private String firstName = "";
	private String lastName = "";

	private SessionUser(Name name, long objectID, UserType userType, UserAdministrationRole userAdministrationRole,
			DatabaseAccessRole databaseAccessRole, UILanguageTag uiLanguageTag, UINumberFormat uiNumberFormat,
			UINegativeNumberFormat uiNegativeNumberFormat, UIDateFormat uiDateFormat, boolean externalAuthentication,
			String delegateClass, String loginName, String clientVersion, String email, Map<?, ?> properties,
			Date passwordExpirationDate, UTC lastLoginTime, PermissionContainer permissions, String anonymousUser) {
		this.name = name;
		this.objectID = objectID;
		this.userType = userType;
		this.userAdministrationRole = userAdministrationRole;
		this.databaseAccessRole = databaseAccessRole;
		this.uiLanguageTag = uiLanguageTag;
		this.uiNumberFormat = uiNumberFormat;
		this.uiNegativeNumberFormat = uiNegativeNumberFormat;
		this.uiDateFormat = uiDateFormat;
		this.externalAuthentication = externalAuthentication;
		this.delegateClass = delegateClass;
		this.loginName = loginName;
		this.clientVersion = clientVersion;
		this.email = email;
		this.properties = new HashMap<>(properties);
		this.passwordExpirationDate = passwordExpirationDate;
		this.lastLoginTime = lastLoginTime;
		this.permissions = permissions;
		this.anonymousUser = anonymousUser;
	}

	public static SessionUser createSessionUser(Name name, long objectID, UserType userType,
			UserAdministrationRole userAdministrationRole, DatabaseAccessRole databaseAccessRole, UILanguageTag uiLanguageTag,
			UINumberFormat uiNumberFormat, UINegativeNumberFormat uiNegativeNumberFormat, UIDateFormat uiDateFormat,
			boolean externalAuthentication, String delegateClass, String loginName, String clientVersion, String email,
			Map<?, ?> properties, Date passwordExpirationDate, UTC lastLoginTime, PermissionContainer permissions,
			String anonymousUser) {
		return new SessionUser(name, objectID, userType, userAdministrationRole, databaseAccessRole, uiLanguageTag,
				uiNumberFormat, uiNegativeNumberFormat, uiDateFormat, externalAuthentication, delegateClass, loginName,
				clientVersion, email, properties, passwordExpirationDate, lastLoginTime, permissions, anonymousUser);
	}

	public String getName() {
		return name == null ? null : name.stringValue();
	}

	public Name getUserName() {
		return name;
	}

	public long getObjectID() {
		return objectID;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getEmail() {
		return email;
	}

	public String getAnonymousUser() {
		return anonymousUser;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	/** First and last name of the user's contact details ("" when not given). */
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/** Takes first and last name from the user's contact details. */
	public SessionUser withContactNames(String firstName, String lastName) {
		this.firstName = firstName == null ? "" : firstName;
		this.lastName = lastName == null ? "" : lastName;
		return this;
	}

	/** Whether the session belongs to a user of the user database, a server administrator too (the SAML login's placeholder, id -1, does not). */
	public boolean isUser() {
		return objectID >= 0;
	}

	public UserAdministrationRole getUserAdministrationRole() {
		return userAdministrationRole;
	}

	public DatabaseAccessRole getDatabaseAccessRole() {
		return databaseAccessRole;
	}

	public boolean isExternalAuthentication() {
		return externalAuthentication;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public Map<Object, Object> getProperties() {
		return properties;
	}

	/** The key of the UI locale of the user's language, as UILocale.getUILocale(String) finds it (the default one when none is set). */
	public String getUiLocaleKey() {
		return (uiLanguageTag == null ? com.calnolio.lisa.locale.UILocale.getDefaultUILocale() : uiLanguageTag.getUILocale()).getKey();
	}

	public String getUIDateFormatKey() {
		return uiDateFormat == null ? null : uiDateFormat.name();
	}

	public String getUiNumberFormatKey() {
		return uiNumberFormat == null ? null : uiNumberFormat.getKey();
	}

	public String getUiNegativeNumberFormatKey() {
		return uiNegativeNumberFormat == null ? null : uiNegativeNumberFormat.getKey();
	}

	public Date getPasswordExpirationDate() {
		return passwordExpirationDate;
	}

	public UTC getLastLoginTime() {
		return lastLoginTime;
	}

	public boolean grantsLoginPermission(Permission permission) {
		return permissions != null && permissions.contains(permission);
	}

	/** The database access role decides a database user's writing and tree access; a server administrator observes no database. */
	public UserSecurityManager createSecurityManager() {
		return new UserSecurityManager(objectID, name.toString(), userAdministrationRole == UserAdministrationRole.MASTER,
				permissions == null ? new HashSet<>() : permissions.getPermissions(),
				userType != UserType.SERVER_ADMINISTRATOR && (databaseAccessRole == null || !databaseAccessRole.isEditor()),
				databaseAccessRole == null || databaseAccessRole.hasRole());
	}

	/** The view node of the logged-in user; the session user knows no groups, and is activated. */
	public TreeDataNode createTreeDataNode() {
		return new UserTreeDataNode(objectID, (NameData) name, delegateClass, URIPath.NIL, loginName, getFirstName(), getLastName(), email,
				anonymousUser, true, userAdministrationRole == UserAdministrationRole.MASTER, userType == UserType.SERVER_ADMINISTRATOR,
				databaseAccessRole, Map.of());
	}
}
