// Stand-in for the maker's library com.calnolio.identifiable: DependencyManagementHelperImpl, kept in memory.
package com.calnolio.identifiable.database.model;

public class DependencyManagementHelperImpl {

	public static DependencyManagementHelperImpl of(com.calnolio.fi_dependency.DependencyManagementActorImpl a0) {
		return null;
	}
}
