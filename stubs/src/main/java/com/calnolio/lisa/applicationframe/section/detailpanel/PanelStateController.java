// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the edit state of the detail panel (viewing, editing) and who may veto its changes.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.util.ArrayList;
import java.util.List;

public class PanelStateController {

	public static final int STATE_VIEW = 0;
	public static final int STATE_EDIT = 1;

	/** Hears state changes of the panel. */
	public interface StateListener {
		void stateChanged(int newState);
	}

	/** May veto the panel's state changes. */
	public interface DPEditController {
		boolean vetoCommitChanges();

		boolean vetoAbortChanges();

		boolean vetoEnterEditMode();

		boolean dataHasChanged();

		default void handle(byte handleMode) {
		}

		default boolean isShowPleaseWaitMessage() {
			return false;
		}
	}

	private final List<StateListener> listeners = new ArrayList<>();
	private DPEditController dpEditController;
	private int state = STATE_VIEW;

	public void addStateListener(StateListener listener) {
		listeners.add(listener);
	}

	public void removeStateListener(StateListener listener) {
		listeners.remove(listener);
	}

	public void setDPEditController(DPEditController controller) {
		this.dpEditController = controller;
	}

	public DPEditController getDPEditController() {
		return dpEditController;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		if (this.state != state) {
			if (state == STATE_EDIT && dpEditController != null && dpEditController.vetoEnterEditMode()) {
				return;
			}
			this.state = state;
			for (StateListener l : new ArrayList<>(listeners)) {
				l.stateChanged(state);
			}
		}
	}
}
