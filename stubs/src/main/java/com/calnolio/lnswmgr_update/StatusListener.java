// Stand-in for the maker's library com.calnolio.lnswmgr_update: StatusListener with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update;

public interface StatusListener {

	void statusChanged(com.calnolio.lisa.util.status.Status a0);
}
