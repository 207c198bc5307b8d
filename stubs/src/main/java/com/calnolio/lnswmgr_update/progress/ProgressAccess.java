// Stand-in for the maker's library com.calnolio.lnswmgr_update: ProgressAccess with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update.progress;

public interface ProgressAccess {

	void started(long a0);

	void skip(long a0);

	void update(long a0);

	void finished();

	void setProgressStep(com.calnolio.lnswmgr_update.progress.ProgressStep a0);

	Object getDownloadStatusListener();
}
