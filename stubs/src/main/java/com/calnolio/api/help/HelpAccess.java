// Stand-in for the maker's library com.calnolio.api: the interface HelpAccess: the members that the project's classes implement or call, no state of its own.
package com.calnolio.api.help;

public interface HelpAccess {

	void displayHelp(java.lang.String helpID);
}
