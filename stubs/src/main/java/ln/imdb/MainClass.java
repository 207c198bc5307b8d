// Stand-in for the maker's library ln.imdb: the entry class of a program whose objects a module database holds.
package ln.imdb;

public interface MainClass {
}
