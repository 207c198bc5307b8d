// Stand-in for the maker's library calnolio.api: DataStructureEntriesProvider, kept in memory.
package calnolio.api.rest.contract;

public class DataStructureEntriesProvider {
}
