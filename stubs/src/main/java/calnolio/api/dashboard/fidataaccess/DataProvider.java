// Stand-in for the maker's library calnolio.api: the type DataProvider, which the project only names (no member of it is called).
package calnolio.api.dashboard.fidataaccess;

public class DataProvider {
}
