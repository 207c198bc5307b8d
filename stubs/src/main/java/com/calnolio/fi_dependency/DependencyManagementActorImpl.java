// Stand-in for the maker's library com.calnolio.fi_dependency: DependencyManagementActorImpl, kept in memory.
package com.calnolio.fi_dependency;

public class DependencyManagementActorImpl {

	public static com.calnolio.actor.objectbase.ObjectbaseActor ofFileBased(com.calnolio.file.DirectoryPath a0, com.calnolio.actor.ActorAddress a1) {
		return null;
	}
}
