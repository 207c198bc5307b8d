// Stand-in for the maker's library com.calnolio.api: SystemVariableAccess with the members the project calls, values held in memory.
package com.calnolio.api.system;

@FunctionalInterface
public interface SystemVariableAccess {

	/** The name of the user logged in. */
	String getUserName();
}
