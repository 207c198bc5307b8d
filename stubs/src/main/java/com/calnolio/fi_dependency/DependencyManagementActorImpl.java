// Stand-in for the maker's library com.calnolio.fi_dependency: the dependency management actor over its objectbase directory.
package com.calnolio.fi_dependency;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.file.DirectoryPath;

public class DependencyManagementActorImpl extends ObjectbaseActor {

	private DependencyManagementActorImpl(DirectoryPath directory, ActorAddress address) {
		super(directory, address, "dependency management " + address);
	}

	public static DependencyManagementActorImpl ofFileBased(DirectoryPath directory, ActorAddress address) {
		return new DependencyManagementActorImpl(directory, address);
	}
}
