// Stand-in for the maker's library com.calnolio.fi_dependency: the API of the dependency management actors; ADDRESS is the parent address of the actors (one per plan).
package com.calnolio.fi_dependency;

import com.calnolio.actor.ActorAddress;

public interface DependencyManagementActorApi {

	ActorAddress ADDRESS = ActorAddress.of("dependencymanagement");
}
