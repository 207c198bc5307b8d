// Stand-in for the maker's library ln.imdb: work run after a database access has finished.
package ln.imdb;

public interface PostDatabaseAccessRunner {

	void run();
}
