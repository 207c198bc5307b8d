// Stand-in for the maker's library calnolio.api: DataStructureEntriesProvider with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public class DataStructureEntriesProvider {
}
