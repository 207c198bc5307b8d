// Stand-in for the maker's library calnolio.api: SystemVariableType, kept in memory.
package calnolio.api.dashboard.systemvariable;

public class SystemVariableType {
}
