// Stand-in for the maker's library ln.imdb: the full text search data of a database, read from its objects when asked.
package ln.imdb.search;

import java.util.ArrayList;
import java.util.List;

import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.ModuleIMDB;
import ln.imdb.persistent.PersistentObject;

public class FullTextDatabase {

	private final ModuleIMDB imdb;

	public FullTextDatabase(ModuleIMDB imdb) {
		this.imdb = imdb;
	}

	public ModuleIMDB getIMDB() {
		return imdb;
	}

	/** The searchable objects of the database, as they are now (there is no separate index). */
	public List<FullTextSearchable> readSearchables() {
		List<FullTextSearchable> result = new ArrayList<>();
		imdb.iteratePersistentObjects(new DatabaseIteratorCallback() {
			@Override
			public void handleObject(PersistentObject object) {
				if (object instanceof FullTextSearchable) {
					result.add((FullTextSearchable) object);
				}
			}
		});
		return result;
	}
}
