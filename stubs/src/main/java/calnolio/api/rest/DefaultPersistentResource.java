// Stand-in for the maker's library calnolio.api: DefaultPersistentResource, kept in memory.
package calnolio.api.rest;

public class DefaultPersistentResource {

	public DefaultPersistentResource(ln.imdb.persistent.LogConstructorElement a0) {
	}

	public DefaultPersistentResource(ln.imdb.snapshot.api.InstanceConstructorElement a0) {
	}
}
