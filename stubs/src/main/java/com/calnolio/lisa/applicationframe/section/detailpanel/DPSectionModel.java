// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the model behind a section of the detail panel: loads, locks, commits, aborts.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.panelwidgets.PanelModel;

import ln.imdb.util.LockingException;

public interface DPSectionModel extends PanelModel {

	byte HANDLE_ABORT = 2;
	byte HANDLE_PREPARE_COMMIT = 3;
	byte HANDLE_COMMIT = 4;

	enum DPSectionMode {
		NO_ACCESS, READ_ACCESS, WRITE_ACCESS
	}

	/** Hears of the model's commits (mode 3 before writing, mode 4 after) and aborts (mode 2). */
	interface CommitAbortListener {
		void handle(byte handleMode);

		/** Whether a please-wait message is shown while the listener works. */
		default boolean isShowPleaseWaitMessage() {
			return false;
		}
	}

	/** A changed flag of the model. */
	final class ChangeFlag {
		private boolean value;

		public boolean isTrue() {
			return value;
		}

		public boolean isFalse() {
			return !value;
		}

		public void set(boolean value) {
			this.value = value;
		}
	}

	DetailPanelContext getContext();

	DPSectionMode getDPSectionMode();

	void loadData() throws LoadDataException;

	void lockPanelData() throws LockingException;

	/** Writes the changes; false if they could not be written. */
	boolean commitChanges();

	void abortChanges();

	ChangeFlag propHasChanged();

	void addCommitAbortListener(CommitAbortListener listener);

	void removeCommitAbortListener(CommitAbortListener listener);
}
