// Stand-in for the maker's library calnolio.api: SkinManager with the members the project calls, values held in memory.
package calnolio.api.rest.imdb;

public interface SkinManager {
}
