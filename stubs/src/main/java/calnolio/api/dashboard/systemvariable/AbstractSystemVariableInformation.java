// Stand-in for the maker's library calnolio.api: AbstractSystemVariableInformation with the members the project calls, values held in memory.
package calnolio.api.dashboard.systemvariable;

public class AbstractSystemVariableInformation {

	public AbstractSystemVariableInformation(calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables configurableSystemVariables, calnolio.api.dashboard.systemvariable.SystemVariableType[] types) {
	}
}
