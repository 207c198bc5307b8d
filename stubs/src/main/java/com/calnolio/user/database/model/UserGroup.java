// Stand-in for the maker's library com.calnolio.user: a group of users and groups, each member active for given periods; the group's permissions pass to its active members.
package com.calnolio.user.database.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.permission.PermissionStore;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.UTC_Interval;
import ln.xml.LNElement;

public class UserGroup extends PermissionHolder {

	public static final String PROPERTY_TRANSITIVE_ACTIVE_USERS_CHANGED = "transitiveActiveUsers";

	private final Map<PermissionHolder, List<UTC_Interval>> childPermissionHolders = new LinkedHashMap<>();
	private final Map<Long, List<UTC_Interval>> validityForAttribute = new LinkedHashMap<>();

	public UserGroup(NameData name) {
		super(name);
	}

	public UserGroup(LNElement element) {
		super(element);
	}

	/** The members with the periods in which they belong to the group (an empty list: always). */
	public Map<PermissionHolder, List<UTC_Interval>> getAllChildPermissionHolders() {
		return childPermissionHolders;
	}

	public void setChildPermissionHolders(Map<PermissionHolder, List<UTC_Interval>> members) {
		for (PermissionHolder old : childPermissionHolders.keySet()) {
			old.removeParentGroup(this);
		}
		childPermissionHolders.clear();
		members.forEach((member, periods) -> {
			childPermissionHolders.put(member, new ArrayList<>(periods));
			member.addParentGroup(this);
		});
		scheduleModelEditEvent();
	}

	boolean isMemberActiveNow(PermissionHolder member) {
		return childPermissionHolders.containsKey(member) && isActiveNow(childPermissionHolders.get(member));
	}

	/** The activated users in this group or its sub groups whose membership is active now. */
	public Set<User> getTransitiveActiveUsers() {
		Set<User> users = new LinkedHashSet<>();
		childPermissionHolders.forEach((member, periods) -> {
			if (isActiveNow(periods)) {
				if (member instanceof User && ((User) member).isActivated()) {
					users.add((User) member);
				} else if (member instanceof UserGroup) {
					users.addAll(((UserGroup) member).getTransitiveActiveUsers());
				}
			}
		});
		return users;
	}

	@Override
	public PermissionStore createPermissionStore() {
		return super.createPermissionStore();
	}

	@Override
	public TreeDataNode createTreeDataNode(Symbol symbol, int rowFormatID) {
		return super.createTreeDataNode(symbol, rowFormatID);
	}

	@Override
	public UserGroup createCopy() {
		UserGroup copy = new UserGroup(getNameData());
		copy.setInitialPermissions(getPermissions());
		return copy;
	}

	/** Takes the member in, active in the given periods (none: always). */
	void putMember(PermissionHolder member, List<UTC_Interval> periods) {
		childPermissionHolders.put(member, new ArrayList<>(periods == null ? List.of() : periods));
		member.addParentGroup(this);
		scheduleModelEditEvent();
	}

	void removeMember(PermissionHolder member) {
		childPermissionHolders.remove(member);
		member.removeParentGroup(this);
		scheduleModelEditEvent();
	}

	/** The periods in which the group holds for each attribute (by attribute id), kept as given. */
	public void setValidityForAttribute(Map<Long, List<UTC_Interval>> validityForAttribute) {
		this.validityForAttribute.clear();
		if (validityForAttribute != null) {
			this.validityForAttribute.putAll(validityForAttribute);
		}
		scheduleModelEditEvent();
	}

	/** The group's own permissions become those of the store. */
	public void setPermissionStore(PermissionStore store) {
		getPermissions().clear();
		getPermissions().addAll(store.getOwnPermissions());
		scheduleModelEditEvent();
	}
}
