// Stand-in for the maker's library calnolio.api: DataProvider, kept in memory.
package calnolio.api.dashboard.fidataaccess;

public class DataProvider {
}
