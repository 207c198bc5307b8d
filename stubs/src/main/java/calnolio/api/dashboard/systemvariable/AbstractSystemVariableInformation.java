// Stand-in for the maker's library calnolio.api: the base of a program's system variables for the app platform's program runtime (a plain stand-in of the host): the project's subclass holds the values; the configurable variables and flag types handed to it are not read here, as no app program runs.
package calnolio.api.dashboard.systemvariable;

public class AbstractSystemVariableInformation {

	public AbstractSystemVariableInformation(calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables configurableSystemVariables, calnolio.api.dashboard.systemvariable.SystemVariableType[] types) {
	}
}
