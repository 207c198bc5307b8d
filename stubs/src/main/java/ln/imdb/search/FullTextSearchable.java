// Stand-in for the maker's library ln.imdb: an object whose text the full text search indexes.
package ln.imdb.search;

public interface FullTextSearchable {
}
