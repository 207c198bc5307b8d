// Stand-in for the maker's library calnolio.api: DefaultConfigurableSystemVariables, kept in memory.
package calnolio.api.dashboard.systemvariable;

public class DefaultConfigurableSystemVariables {
}
