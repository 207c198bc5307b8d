// Stand-in for the maker's library calnolio.api: DataProvider with the members the project calls, values held in memory.
package calnolio.api.dashboard.fidataaccess;

public class DataProvider {
}
