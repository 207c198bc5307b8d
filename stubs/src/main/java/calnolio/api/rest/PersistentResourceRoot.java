// Stand-in for the maker's library calnolio.api: PersistentResourceRoot with the members the project calls, values held in memory.
package calnolio.api.rest;

public interface PersistentResourceRoot extends PersistentResource, ResourceRoot {

	@Override
	default Resource getParentResource() {
		return null;
	}


	Object afterLoad(ln.imdb.module.ModuleKey a0);
}
