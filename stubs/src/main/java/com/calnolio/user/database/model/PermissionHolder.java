// Stand-in for the maker's library com.calnolio.user: a user or group that holds permissions and belongs to groups (for periods of time).
package com.calnolio.user.database.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.permission.PermissionStore;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;

import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.UTC_Interval;
import ln.xml.LNElement;

public abstract class PermissionHolder extends DefaultIdentifiable implements UserElement {

	private final FolderElementParentSupport<Folder<?>, PermissionHolder> parentSupport = new FolderElementParentSupport<>();
	private final Set<Permission> permissions = new LinkedHashSet<>();
	/** The groups this holder belongs to. */
	private final Set<UserGroup> parentGroups = new LinkedHashSet<>();

	protected PermissionHolder(NameData name) {
		super(IdentifiableManager.current().nextObjectID(), name);
	}

	/** Read back from XML with its object ID (attribute "oid"; a new one when missing), as a backup's other parts refer to it. */
	protected PermissionHolder(LNElement element) {
		super(element);
	}

	@Override
	public Folder<?> getParent() {
		return parentSupport.getParent();
	}

	@Override
	public void setParent(Folder<? extends FolderElement> newParent) {
		parentSupport.setParent(newParent, this);
	}

	/** A deleted user or group leaves its folder, unless the folder is deleted with it. */
	@Override
	protected void doKill(Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> structureChangeHints) {
		super.doKill(structureChangeHints);
		if (getParent() instanceof DefaultIdentifiable && !((DefaultIdentifiable) getParent()).isKilled()) {
			setParent(null);
		}
	}

	/** The view node; a user's carries its login, names, roles and groups (a UserTreeDataNode). */
	@Override
	public TreeDataNode createIdentifiableView() {
		TreeDataNode node = createTreeDataNode(getSymbol(), 0);
		if (!(this instanceof User)) {
			return node;
		}
		User user = (User) this;
		Map<Long, NameData> groups = new LinkedHashMap<>();
		parentGroups.forEach(group -> groups.put(group.getObjectID(), group.getNameData()));
		UserTreeDataNode userNode = new UserTreeDataNode(getObjectID(), getNameData(), getClass().getName(), getURIPath(), getNameAsString(),
				user.getContactDetailsDelegate().getFirstName(), user.getContactDetailsDelegate().getLastName(),
				user.getContactDetailsDelegate().getEMail(), user.getAnonymousUserId(), user.isActivated(),
				user.getRoleStore() != null && user.getRoleStore().getUserAdministrationRole() == UserAdministrationRole.MASTER,
				user.getUserType() == UserType.SERVER_ADMINISTRATOR, user.getRoleStore() == null ? null : user.getRoleStore().getDatabaseAccessRole(), groups);
		userNode.setUserType(user.getUserType());
		userNode.setSymbol(node.getSymbol());
		return userNode;
	}

	/** The view; the flag (with or without children) does not matter for users and groups. */
	public TreeDataNode createIdentifiableView(boolean withChildren) {
		return createIdentifiableView();
	}

	public Set<Permission> getPermissions() {
		return permissions;
	}

	/** Sets the server permissions; the others (e.g. the login permissions) stay. */
	public void setInitialPermissions(Collection<Permission> initialPermissions) {
		permissions.removeIf(permission -> "ServerPermissions".equals(permission.getPermissionCategory()));
		permissions.addAll(initialPermissions);
	}

	void addParentGroup(UserGroup group) {
		parentGroups.add(group);
	}

	void removeParentGroup(UserGroup group) {
		parentGroups.remove(group);
	}

	/** The groups above this holder, directly or through other groups, that are active now. */
	public Set<PermissionHolder> getTransitiveActiveParentPermissionHolders() {
		Set<PermissionHolder> result = new LinkedHashSet<>();
		for (UserGroup group : parentGroups) {
			if (group.isMemberActiveNow(this) && result.add(group)) {
				result.addAll(group.getTransitiveActiveParentPermissionHolders());
			}
		}
		return result;
	}

	/**
	 * The groups this holder belongs to, with the periods of each membership (by group id); it leaves the groups
	 * that are not named.
	 */
	public void setValidity(Map<Long, List<UTC_Interval>> validity) {
		if (validity == null) {
			return;
		}
		for (UserGroup group : new java.util.ArrayList<>(parentGroups)) {
			if (!validity.containsKey(group.getObjectID())) {
				group.removeMember(this);
			}
		}
		validity.forEach((groupID, periods) -> ((UserGroup) IdentifiableManager.current().getIdentifiable(groupID)).putMember(this, periods));
		scheduleModelEditEvent();
	}

	public PermissionStore createPermissionStore() {
		return new PermissionStore(permissions, createGroupPermissionStores());
	}

	/** The stores of the active groups above this holder, each with the group's own permissions. */
	protected Collection<PermissionStore> createGroupPermissionStores() {
		Map<Long, PermissionStore> groupStores = new LinkedHashMap<>();
		for (PermissionHolder group : getTransitiveActiveParentPermissionHolders()) {
			groupStores.put(group.getObjectID(), new PermissionStore(group.permissions, List.of()));
		}
		return groupStores.values();
	}

	/** Grants the creator of an object the permission for it. */
	public void addCreationPermission(DefaultIdentifiable createdObject, Permission permission) {
		permissions.add(permission);
		scheduleModelEditEvent();
	}

	static boolean isActiveNow(List<UTC_Interval> periods) {
		return periods == null || periods.isEmpty() || periods.stream().anyMatch(period -> period.contains(ln.base_data.time.point.UTC.now()));
	}
}
