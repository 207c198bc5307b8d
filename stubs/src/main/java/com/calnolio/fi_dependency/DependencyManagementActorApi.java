// Stand-in for the maker's library com.calnolio.fi_dependency: DependencyManagementActorApi, kept in memory.
package com.calnolio.fi_dependency;

public enum DependencyManagementActorApi {
	ADDRESS;

	public Object pathOf(java.lang.String a0) {
		return null;
	}
}
