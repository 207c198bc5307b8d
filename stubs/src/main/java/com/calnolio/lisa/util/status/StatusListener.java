// Stand-in for the maker's library com.calnolio.lisa.util: receives progress and result messages.
package com.calnolio.lisa.util.status;

@FunctionalInterface
public interface StatusListener {

	void statusChanged(Status status);
}
