// Stand-in for the maker's library ln.imdb: a root that hands out unique ids.
package ln.imdb;

public interface UniqueIdService {
}
