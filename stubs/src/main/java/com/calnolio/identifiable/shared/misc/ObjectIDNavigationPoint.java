// Stand-in for the maker's library com.calnolio.identifiable: a navigation point to an object by section key and object id.
package com.calnolio.identifiable.shared.misc;

import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.permission.SecurityManager;

import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class ObjectIDNavigationPoint extends InternalNavigationPoint {

	private final String sectionKey;
	private NameData nameData;
	private final long objectID;
	private Symbol symbol;

	public ObjectIDNavigationPoint(String sectionKey, NameData nameData, long objectID) {
		this.sectionKey = sectionKey;
		this.nameData = nameData;
		this.objectID = objectID;
		setName(nameData);
	}

	public String getSectionKey() {
		return sectionKey;
	}

	public long getObjectID() {
		return objectID;
	}

	public NameData getNameData() {
		return nameData;
	}

	@Override
	public void setName(NameData<?> name) {
		super.setName(name);
		this.nameData = name;
	}

	@Override
	public Name getName() {
		return nameData == null ? Name.NIL : Name.valueOf(nameData.toString());
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/** Refuses the navigation when the current user lacks the permission. */
	public ObjectIDNavigationPoint checkPermission(Permission permission) throws NavigationException {
		SecurityManager securityManager = SecurityManager.getIfPresent();
		if (securityManager != null && !securityManager.hasPermission(permission)) {
			throw new NavigationException("missing permission " + permission);
		}
		return this;
	}
}
