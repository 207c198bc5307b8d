// Stand-in for the maker's library ln.imdb: whether a database is opened for reading or writing.
package ln.imdb;

public enum DatabaseType {
	READ, WRITE
}
