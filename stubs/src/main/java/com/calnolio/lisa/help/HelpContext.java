// Stand-in for the maker's library com.calnolio.lisa.help: what the client needs to know about the server's help.
package com.calnolio.lisa.help;

import java.io.Serializable;

public class HelpContext implements Serializable {

	private final boolean helpAvailable;

	public HelpContext(boolean helpAvailable) {
		this.helpAvailable = helpAvailable;
	}

	public boolean isHelpAvailable() {
		return helpAvailable;
	}
}
