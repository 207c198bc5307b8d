// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section class of the administration program.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.permission.SecurityManager;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public class AdminSectionClass extends DefaultSectionClass {

	public AdminSectionClass(String key, NameData<?> name, Data<?> description, Symbol symbol, String sectionGeneratorClassName) {
		super(key, name, description, symbol, sectionGeneratorClassName);
	}

	private java.util.Set<Permission> grantedPermissions;

	/** A section class of the administration; the set holds the permissions the user has for it (none: no access). */
	public AdminSectionClass(String key, NameData<?> name, Data<?> description, Symbol symbol, String sectionGeneratorClassName, java.util.Set<? extends Permission> grantedPermissions) {
		this(key, name, description, symbol, sectionGeneratorClassName);
		this.grantedPermissions = new java.util.HashSet<>(grantedPermissions);
	}

	@Override
	public boolean isAccessable() {
		return grantedPermissions == null || !grantedPermissions.isEmpty();
	}

	/** Whether the section is shown: the current user holds the permission. */
	public boolean isActivatedNode(Permission permission) {
		SecurityManager securityManager = SecurityManager.getIfPresent();
		return securityManager != null && securityManager.hasPermission(permission);
	}
}
