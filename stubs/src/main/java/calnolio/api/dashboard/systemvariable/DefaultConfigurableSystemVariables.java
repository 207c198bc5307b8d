// Stand-in for the maker's library calnolio.api: the kind DefaultConfigurableSystemVariables of ConfigurableSystemVariables, which the project tells apart by its type; nothing of its own.
package calnolio.api.dashboard.systemvariable;

public class DefaultConfigurableSystemVariables extends ConfigurableSystemVariables {
}
