// Stand-in for the maker's library com.calnolio.lnswmgr_update: what hears of a download (the callers' listeners also take the ProgressAccess calls); it asks for no method of its own.
package com.calnolio.lnswmgr_update;

public interface StatusListener {
}
