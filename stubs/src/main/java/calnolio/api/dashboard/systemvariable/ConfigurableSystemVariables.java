// Stand-in for the maker's library calnolio.api: ConfigurableSystemVariables, kept in memory.
package calnolio.api.dashboard.systemvariable;

public class ConfigurableSystemVariables {
}
