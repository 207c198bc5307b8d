// Stand-in for the maker's library calnolio.api: SystemVariableType with the members the project calls, values held in memory.
package calnolio.api.dashboard.systemvariable;

public class SystemVariableType {
}
