// Stand-in for the maker's library com.calnolio.api: HelpAccess with the members the project calls, values held in memory.
package com.calnolio.api.help;

public interface HelpAccess {

	void displayHelp(java.lang.String a0);
}
