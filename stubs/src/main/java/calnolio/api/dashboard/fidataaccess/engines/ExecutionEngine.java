// Stand-in for the maker's library calnolio.api: ExecutionEngine with the members the project calls, values held in memory.
package calnolio.api.dashboard.fidataaccess.engines;

public class ExecutionEngine {
}
