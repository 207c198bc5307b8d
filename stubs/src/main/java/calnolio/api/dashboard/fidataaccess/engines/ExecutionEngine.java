// Stand-in for the maker's library calnolio.api: ExecutionEngine, kept in memory.
package calnolio.api.dashboard.fidataaccess.engines;

public class ExecutionEngine {
}
