// Stand-in for the maker's library calnolio.api: base of a persistent REST resource held in the database.
package calnolio.api.rest;

public abstract class DefaultPersistentResource extends ln.imdb.persistent.DefaultPersistentObject implements PersistentResource {

	protected DefaultPersistentResource() {
	}

	public DefaultPersistentResource(ln.imdb.persistent.LogConstructorElement element) {
		super(element);
	}

	public DefaultPersistentResource(ln.imdb.snapshot.api.InstanceConstructorElement element) {
		super(element);
	}

}
