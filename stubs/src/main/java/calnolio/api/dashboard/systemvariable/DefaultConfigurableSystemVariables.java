// Stand-in for the maker's library calnolio.api: DefaultConfigurableSystemVariables with the members the project calls, values held in memory.
package calnolio.api.dashboard.systemvariable;

public class DefaultConfigurableSystemVariables extends ConfigurableSystemVariables {
}
