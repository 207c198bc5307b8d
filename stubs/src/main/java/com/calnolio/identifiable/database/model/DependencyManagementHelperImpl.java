// Stand-in for the maker's library com.calnolio.identifiable: the helper over the running dependency management actor.
package com.calnolio.identifiable.database.model;

import com.calnolio.fi_dependency.DependencyManagementActorImpl;

public class DependencyManagementHelperImpl extends DependencyManagementHelper {

	private final DependencyManagementActorImpl actor;

	private DependencyManagementHelperImpl(DependencyManagementActorImpl actor) {
		this.actor = actor;
	}

	public static DependencyManagementHelperImpl of(DependencyManagementActorImpl actor) {
		return new DependencyManagementHelperImpl(actor);
	}

	public DependencyManagementActorImpl getActor() {
		return actor;
	}
}
