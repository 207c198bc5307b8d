// Stand-in for the maker's library ln.imdb: builds and updates the root of a module database for a program.
package ln.imdb;

import ln.imdb.snapshot.api.Snapshot;

public interface IMDBBuilder {

	IMDBRoot createIMDB() throws Exception;

	void initIMDB(MainClass mainClass) throws Exception;

	void updateIMDB(MainClass mainClass, IMDBRoot root) throws Exception;

	void updateSnapshot(Snapshot snapshot, MainClass mainClass) throws Exception;
}
