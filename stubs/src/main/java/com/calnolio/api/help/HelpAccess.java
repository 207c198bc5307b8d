// Stand-in for the maker's library com.calnolio.api: HelpAccess, kept in memory.
package com.calnolio.api.help;

public interface HelpAccess {

	void displayHelp(java.lang.String a0);
}
