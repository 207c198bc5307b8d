// Stand-in for the maker's library calnolio.api: the interface PersistentResourceRoot: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest;

public interface PersistentResourceRoot extends PersistentResource, ResourceRoot {

	@Override
	default Resource getParentResource() {
		return null;
	}


	Object afterLoad(ln.imdb.module.ModuleKey moduleKey);
}
