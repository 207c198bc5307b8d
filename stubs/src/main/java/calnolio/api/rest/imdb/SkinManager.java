// Stand-in for the maker's library calnolio.api: the interface SkinManager: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest.imdb;

public interface SkinManager {
}
