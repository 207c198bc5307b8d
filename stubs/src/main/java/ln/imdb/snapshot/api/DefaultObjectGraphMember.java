// Stand-in for the maker's library ln.imdb: marks an object that a snapshot writes with its fields.
package ln.imdb.snapshot.api;

public interface DefaultObjectGraphMember {
}
