// Stand-in for the maker's library com.calnolio.lnswmgr_update: the interface ProgressAccess: the members that the project's classes implement or call, no state of its own.
package com.calnolio.lnswmgr_update.progress;

public interface ProgressAccess {

	void started(long total);

	void skip(long amount);

	void update(long done);

	void finished();

	void setProgressStep(com.calnolio.lnswmgr_update.progress.ProgressStep step);

	Object getDownloadStatusListener();
}
