// Stand-in for the maker's library calnolio.api: the type ExecutionEngine, which the project only names (no member of it is called).
package calnolio.api.dashboard.fidataaccess.engines;

public class ExecutionEngine {
}
