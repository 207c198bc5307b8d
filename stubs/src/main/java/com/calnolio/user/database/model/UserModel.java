// Stand-in for the maker's library com.calnolio.user: the users of a database: the user and group folders, the password rules; finds the current user and checks logins.
package com.calnolio.user.database.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.permission.SecurityManager;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.user.server.DatabaseAccessType;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class UserModel extends DefaultIdentifiable implements com.calnolio.identifiable.server.model.PanelDataProvider {

	public static final String XML_FINALIZER_KEY = "UserModelXMLFinalizer";

	private UserFolder userRoot;
	private UserGroupFolder userGroupRoot;
	private PasswordSecurity passwordSecurity = new PasswordSecurity();
	private long oldLNConsultantUserOID = -1L;
	private NameData oldLNConsultantUserName;
	private com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService metaDataService;

	public UserModel(long objectID) {
		super(objectID, (NameData) Name.valueOf("UserModel"));
	}

	/** The user whose work runs on this thread (by the attached security manager), or null. */
	public static User currentUser() {
		SecurityManager securityManager = SecurityManager.getIfPresent();
		if (!(securityManager instanceof UserSecurityManager)) {
			return null;
		}
		return IdentifiableManager.current().<User>getIdentifiableOptional(((UserSecurityManager) securityManager).getUserObjectID())
				.orElse(null);
	}

	public UserFolder getUserRootFolder() {
		return userRoot;
	}

	public void setUserRoot(UserFolder userRoot) {
		this.userRoot = userRoot;
	}

	public UserGroupFolder getUserGroupRootFolder() {
		return userGroupRoot;
	}

	public void setUserGroupRoot(UserGroupFolder userGroupRoot) {
		this.userGroupRoot = userGroupRoot;
	}

	public PasswordSecurity getPasswordSecurity() {
		return passwordSecurity;
	}

	public void setPasswordSecurity(PasswordSecurity passwordSecurity) {
		this.passwordSecurity = passwordSecurity;
	}

	private static <T> void collect(Folder<?> folder, Class<T> type, List<T> result) {
		if (folder == null) {
			return;
		}
		for (FolderElement element : folder.getChildren()) {
			if (type.isInstance(element)) {
				result.add(type.cast(element));
			}
			if (element instanceof Folder) {
				collect((Folder<?>) element, type, result);
			}
		}
	}

	public Iterator<User> getUserIterator() {
		List<User> users = new ArrayList<>();
		collect(userRoot, User.class, users);
		return users.iterator();
	}

	public Iterator<UserGroup> getUserGroupIterator() {
		List<UserGroup> groups = new ArrayList<>();
		collect(userGroupRoot, UserGroup.class, groups);
		return groups.iterator();
	}

	/** The user with the login name (case ignored), or null. */
	public User getUser(String loginName) {
		for (Iterator<User> it = getUserIterator(); it.hasNext();) {
			User user = it.next();
			if (user.getNameAsString().equalsIgnoreCase(loginName)) {
				return user;
			}
		}
		return null;
	}

	/** Refuses a login name (case ignored) that a user other than the given one has: a login finds the user by it. */
	public void checkUserNameFree(String loginName, long userOID) {
		User other = getUser(loginName);
		if (other != null && other.getObjectID() != userOID) {
			throw new com.calnolio.identifiable.server.modelaccess.IllegalUserActionException(
					ln.base_data.i18n.UIText.textDE("Es gibt bereits einen Benutzer '%1'.").param("%1", loginName).build(), "DuplicateUserName");
		}
	}

	/** Checks the login of the named user for the kind of access; fails when it is refused. */
	public User authorize(String userName, DatabaseCredentials credentials, DatabaseAccessType accessType)
			throws LNAuthenticateException {
		User user = getUser(userName);
		if (user == null) {
			throw LNAuthenticateException.createInvalidUserOrPassword();
		}
		user.authorize(accessType, credentials);
		return user;
	}

	/** The meta data of these users (UserMetaDataService.get() of this database), kept with the model. */
	public com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService getMetaDataService() {
		if (metaDataService == null) {
			metaDataService = new com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService();
		}
		return metaDataService;
	}

	public long getOldLNConsultantUserOID() {
		return oldLNConsultantUserOID;
	}

	public NameData getOldLNConsultantUserName() {
		return oldLNConsultantUserName;
	}

	/** Reads the users, groups and password rules from the root element of a backup's XML file. */
	public Object importXML(Object reader) {
		ln.xml.LNElement root = ((com.calnolio.user.server.XMLRootElementReader) reader).getRootElement();
		if (root.getChild("UserRoot") != null) {
			userRoot = new UserFolder(root.getChild("UserRoot"));
		}
		if (root.getChild("UserGroupRoot") != null) {
			userGroupRoot = new UserGroupFolder(root.getChild("UserGroupRoot"));
		}
		if (root.getChild("PasswordSecurity") != null) {
			passwordSecurity = new PasswordSecurity(root.getChild("PasswordSecurity"));
		}
		return null;
	}

	/** Writes the users, groups and password rules below the root element of a backup's XML file. */
	public Object exportXML(Object writer) {
		com.calnolio.user.server.XMLRootElementWriter out = (com.calnolio.user.server.XMLRootElementWriter) writer;
		out.setVersionID("1.0");
		for (ln.xml.LNElement child : getXMLElementForSystemDB().getChildren()) {
			out.getRootElement().addChild(child);
		}
		return null;
	}

	/** The user model of the system database as XML: the user and group roots and the password rules. */
	public ln.xml.LNElement getXMLElementForSystemDB() {
		ln.xml.LNElement element = new ln.xml.LNElement("UserModel");
		if (userRoot != null) {
			element.addChild(userRoot.getXMLElementForSystemDB("UserRoot"));
		}
		if (userGroupRoot != null) {
			element.addChild(userGroupRoot.getXMLElementForSystemDB("UserGroupRoot"));
		}
		element.addChild(passwordSecurity.getXMLElement("PasswordSecurity"));
		return element;
	}

	/** The values of the users overview (root of the user tree): the users by role, and their last logins. */
	@Override
	public java.util.Map<String, Object> getPanelData() {
		java.util.Map<String, Object> data = super.getPanelData();
		data.put("oid", getObjectID());
		data.put("key_type", ln.base_data.i18n.UIText.DE("Benutzer und Benutzergruppen"));
		data.put("descriptionMediaDocument", new com.calnolio.lisa.doc.html.MediaDocument());
		java.util.Map<Object, Integer> administrative = new java.util.LinkedHashMap<>();
		java.util.Map<Object, Integer> database = new java.util.LinkedHashMap<>();
		com.calnolio.lisa.report.SimpleTableReport sessions = new com.calnolio.lisa.report.SimpleTableReport();
		sessions.addLeftColumn(ln.base_data.i18n.UIText.DE("Benutzer"));
		sessions.addLeftColumn(ln.base_data.i18n.UIText.DE("Letzte Anmeldung"));
		sessions.addCenterColumn(ln.base_data.i18n.UIText.DE("Gesperrt"));
		sessions.setColumnKey(2, "checked");
		for (Iterator<User> users = getUserIterator(); users.hasNext();) {
			User user = users.next();
			if (user.getRoleStore() != null) {
				administrative.merge(user.getRoleStore().getUserAdministrationRole(), 1, Integer::sum);
				database.merge(user.getRoleStore().getDatabaseAccessRole(), 1, Integer::sum);
			}
			com.calnolio.lisa.report.SimpleTableReport.Row row = sessions.addRow().addValue(user.getNameData())
					.addValue(user.getLastLoginTime() == null ? ln.base_data.time.point.DateTime.NIL : user.getLastLoginTime().toLocalDateTime())
					.addValue(user.isBlocked());
			row.setKey("checked");
		}
		data.put("administrativeUserAverviewReport", createRoleCountReport("Benutzerverwaltung", administrative));
		data.put("databaseUserOverviewReport", createRoleCountReport("Datenbankzugriff", database));
		data.put("sessionUserReport", sessions);
		return data;
	}

	private static com.calnolio.lisa.report.SimpleTableReport createRoleCountReport(String roleHeader, java.util.Map<Object, Integer> counts) {
		com.calnolio.lisa.report.SimpleTableReport report = new com.calnolio.lisa.report.SimpleTableReport();
		report.addLeftColumn(ln.base_data.i18n.UIText.DE(roleHeader));
		report.addLeftColumn(ln.base_data.i18n.UIText.DE("Anzahl Benutzer"));
		counts.forEach((role, count) -> report.addRow().addValue(role.toString()).addValue(count));
		return report;
	}

	/** The users that are blocked permanently: name, e-mail address and the reason given. */
	public com.calnolio.lisa.report.SimpleTableReport createPermanentLockReport() {
		com.calnolio.lisa.report.SimpleTableReport report = new com.calnolio.lisa.report.SimpleTableReport();
		report.addLeftColumn(ln.base_data.i18n.UIText.DE("Benutzer"));
		report.addLeftColumn(ln.base_data.i18n.UIText.DE("E-Mail"));
		report.addLeftColumn(ln.base_data.i18n.UIText.DE("Grund"));
		for (Iterator<User> users = getUserIterator(); users.hasNext();) {
			User user = users.next();
			if (user.isBlocked()) {
				report.addRow().addValue(user.getNameData()).addValue(user.getContactDetailsDelegate().getEMail()).addValue(user.getBlockReason());
			}
		}
		return report;
	}
}
