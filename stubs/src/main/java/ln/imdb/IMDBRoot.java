// Stand-in for the maker's library ln.imdb: the root object of a database.
package ln.imdb;

public interface IMDBRoot {
}
