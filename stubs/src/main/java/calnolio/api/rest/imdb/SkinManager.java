// Stand-in for the maker's library calnolio.api: SkinManager, kept in memory.
package calnolio.api.rest.imdb;

public interface SkinManager {
}
