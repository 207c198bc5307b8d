// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a section model keeping its values in memory; commit and abort go to the subclass.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import ln.imdb.util.LockingException;

public abstract class AbstractDPSectionModel extends AbstractPanelModel implements DPSectionModel {

	protected DetailPanelContext context;
	private DPSectionMode mode = DPSectionMode.WRITE_ACCESS;
	private final ChangeFlag changed = new ChangeFlag();
	private final List<CommitAbortListener> commitAbortListeners = new ArrayList<>();

	public void setContext(DetailPanelContext context) {
		this.context = context;
	}

	public void setDetailPanelContext(DetailPanelContext context) {
		setContext(context);
	}

	@Override
	public DetailPanelContext getContext() {
		return context;
	}

	public void setDPSectionMode(DPSectionMode mode) {
		this.mode = mode;
	}

	@Override
	public DPSectionMode getDPSectionMode() {
		return mode;
	}

	/** A value set, or a change told for a key (a list changed in place), marks the model changed before its listeners hear of it. */
	@Override
	public void set(String key, Object value) {
		changed.set(true);
		super.set(key, value);
	}

	@Override
	public void firePropertyChange(String key) {
		changed.set(true);
		super.firePropertyChange(key);
	}

	@Override
	public ChangeFlag propHasChanged() {
		return changed;
	}

	/** Whether committing shows a please-wait message; a plain model commits quickly. */
	public boolean isShowPleaseWaitMessage() {
		return false;
	}

	/** Whether the panel may go into edit mode: only with write access. */
	public boolean isOKEnterEditMode() {
		return getDPSectionMode() == DPSectionMode.WRITE_ACCESS;
	}

	public void activate() {
	}

	public void deactivate() {
	}

	@Override
	public void loadData() throws LoadDataException {
	}

	@Override
	public void lockPanelData() throws LockingException {
	}

	/** Tells the listeners to prepare the commit (step 3: an editor's content goes into the model), writes, then tells of the commit (step 4). */
	@Override
	public boolean commitChanges() {
		for (CommitAbortListener l : new ArrayList<>(commitAbortListeners)) {
			l.handle(HANDLE_PREPARE_COMMIT);
		}
		if (doCommitChanges()) {
			changed.set(false);
			for (CommitAbortListener l : new ArrayList<>(commitAbortListeners)) {
				l.handle(HANDLE_COMMIT);
			}
			return true;
		}
		return false;
	}

	@Override
	public void abortChanges() {
		doAbortChanges();
		changed.set(false);
		for (CommitAbortListener l : new ArrayList<>(commitAbortListeners)) {
			l.handle(HANDLE_ABORT);
		}
	}

	protected boolean doCommitChanges() {
		return true;
	}

	protected void doAbortChanges() {
	}

	@Override
	public void addCommitAbortListener(CommitAbortListener listener) {
		commitAbortListeners.add(listener);
	}

	@Override
	public void removeCommitAbortListener(CommitAbortListener listener) {
		commitAbortListeners.remove(listener);
	}
}
