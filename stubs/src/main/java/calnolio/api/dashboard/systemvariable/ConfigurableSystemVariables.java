// Stand-in for the maker's library calnolio.api: the type ConfigurableSystemVariables, which the project only names (no member of it is called).
package calnolio.api.dashboard.systemvariable;

public class ConfigurableSystemVariables {
}
