// Stand-in for the maker's library ln.imdb: an object whose deletion other objects may veto.
package ln.imdb.veto;

public interface KillingVetoable {
}
