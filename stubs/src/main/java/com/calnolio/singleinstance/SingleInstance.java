// Stand-in for the maker's library com.calnolio.singleinstance: SingleInstance with the members the project calls, values held in memory.
package com.calnolio.singleinstance;

public class SingleInstance {

	public boolean isLocal() {
		return false;
	}

	public void destroy() throws java.io.IOException {
	}

	public void addSingleInstanceListener(com.calnolio.singleinstance.SingleInstanceListener a0) {
	}

	public void removeSingleInstanceListener(com.calnolio.singleinstance.SingleInstanceListener a0) {
	}
}
