// Stand-in for the maker's library com.calnolio.user: the view node of a user with its login, names, roles and groups.
package com.calnolio.user.shared.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class UserTreeDataNode extends TreeDataNode implements UserInfo {

	private static final long serialVersionUID = 1L;

	private final String loginName;
	private final String firstName;
	private final String lastName;
	private final String email;
	private final String anonymousUser;
	private final boolean activated;
	private final boolean master;
	private final boolean administrator;
	private UserType userType = UserType.USER;
	private final DatabaseAccessRole databaseAccessRole;
	private final LinkedHashMap<Long, NameData> parentPermissionHolders = new LinkedHashMap<>();

	public UserTreeDataNode(long objectID, NameData nameData, String delegateClass, URIPath uriPath, String loginName,
			String firstName, String lastName, String email, String anonymousUser, boolean activated, boolean master,
			boolean administrator, DatabaseAccessRole databaseAccessRole, Map<Long, NameData> parentPermissionHolders) {
		super(objectID, nameData, delegateClass, uriPath);
		this.loginName = loginName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.anonymousUser = anonymousUser;
		this.activated = activated;
		this.master = master;
		this.administrator = administrator;
		this.databaseAccessRole = databaseAccessRole;
		this.parentPermissionHolders.putAll(parentPermissionHolders);
	}

	public String getLoginName() {
		return loginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getAnonymousUser() {
		return anonymousUser;
	}

	@Override
	public UserType getUserType() {
		return userType;
	}

	@Override
	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isMaster() {
		return master;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public DatabaseAccessRole getDatabaseAccessRole() {
		return databaseAccessRole;
	}

	/** The groups the user belongs to, by object id. */
	public Map<Long, NameData> getParentPermissionHolders() {
		return parentPermissionHolders;
	}
}
