// Stand-in for the maker's library com.calnolio.api: the interface SystemVariableAccess: the members that the project's classes implement or call, no state of its own.
package com.calnolio.api.system;

@FunctionalInterface
public interface SystemVariableAccess {

	/** The name of the user logged in. */
	String getUserName();
}
