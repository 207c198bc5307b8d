// Stand-in for the maker's library com.calnolio.lisa.help: one topic of the online help.
package com.calnolio.lisa.help;

public interface HelpTopic {

	long getOID();

	/** This topic without its children and content, to send it on. */
	HelpTopic strip();
}
