// Stand-in for the maker's library com.calnolio.singleinstance: told when another instance of the program was started.
package com.calnolio.singleinstance;

@FunctionalInterface
public interface SingleInstanceListener {

	/** arguments: the command line of the other instance. */
	void newActivation(String[] arguments);
}
