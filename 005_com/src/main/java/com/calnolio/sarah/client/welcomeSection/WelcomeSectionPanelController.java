/*
 * Manages the edit lifecycle of a welcome-section panel around a lockable model. enterEditMode
 * locks the model's panel data before switching to edit mode, and commitChanges or abortChanges
 * switch back. Every change of the editing flag goes through setEditing, which registers or
 * unregisters this controller with the global edit control, reloads the model and then asks the
 * GuiSyncListener to redraw. stopEditing drops unchanged edits without asking. Otherwise it asks
 * the user whether to save, and signals a refusal to leave edit mode with KeepsEditingException.
 */
package com.calnolio.sarah.client.welcomeSection;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.editcontrol.Editable;
import com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.util.LockingException;
import ln.ui_x.XComponent;
import ln.ui_x.optionpane.Answer;

public class WelcomeSectionPanelController implements Editable {
	
	/**
	 * Implementors of this interface have to take care of synchronizing
	 * the GUI with the data.
	 */
	interface GuiSyncListener {
		public void syncGUI();
	}
	
	private final WelcomeDPSectionModel model;
	private final XComponent component;
	private final UIContainer container;
	private GuiSyncListener listener;

	/**
	 * True only between a successful enterEditMode and a successful commit or abort; it is changed
	 * only through setEditing so the edit-control registration matches it.
	 */
	private boolean editing;
	

	public WelcomeSectionPanelController(WelcomeDPSectionModel model, XComponent component,
			GuiSyncListener listener, UIContainer container) {
		this.model = model;
		this.component = component;
		this.container = container;
		this.listener = listener;
	}

	@Override
	public boolean isOwnedBy(XComponent component) {
		// The controller counts as owner both of its own panel component and of the surrounding
		// container.
		return Util.equals(component, this.component) || Util.equals(component, container);
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	@Override
	public void stopEditing() throws KeepsEditingException {
		if (!isEditing()) {
			return;
		}

		// With no pending change the edits are discarded and edit mode is left at once, so the
		// save dialog is shown only when something actually changed.
		boolean changes = true;
		if (model.propHasChanged().isFalse()) {
			abortChanges();
			changes = false;
		}

		if (changes == false)
			return;

		Answer answer = LNOptionPane.showYesNoCancelDialog(component.getXWindow(), UIName.DE("Warnung"),
				UIText.DE("Möchten Sie die Änderungen speichern?"));

		// Throwing here tells the caller that the panel stays in edit mode, so it must not
		// proceed.
		if (answer == Answer.CANCEL) {
			throw new KeepsEditingException();
		} else if (answer == Answer.YES) {
			// A failed commit leaves editing true, and the exception keeps the user in edit mode
			// with the unsaved input intact.
			boolean ok = commitChanges();
			if (!ok) {
				throw new KeepsEditingException();
				
			} else
				return;
			
		} else if (answer == Answer.NO) {
			abortChanges();
			return;
			
		} else {
			throw new RuntimeException("unknown answer: " + answer);
		}
	}

	@Override
	public void abortChanges() {
		if (!isEditing()) {
			return;
		}

		// Model edits are discarded before edit mode is left. A failing reload is only logged, so
		// this method never throws.
		model.abortChanges();
		setEditing(false);
		try {
			model.loadData();
		} catch (LoadDataException e) {
			Logger.fatal(e);
		}
	}
	
	@Override
	public void refreshData() {
		// Refreshing is skipped while editing so that a reload cannot overwrite unsaved input.
		if (isEditing()) {
			return;
		}
		
		try {
			model.loadData();
		} catch (LoadDataException e){
			Logger.fatal(e);
		}
	}

	public boolean enterEditMode(boolean showMsg) {
		try {
			// The lock must be acquired before editing starts. If it fails, pending model changes
			// are dropped, editing stays false and false is returned.
			model.lockPanelData();
		} catch (LockingException e) {
			model.abortChanges();
			Data message = LNException.getMessageDataFrom(e);
			// The error dialog appears only when requested and when the exception carries a
			// non-NIL message.
			if (showMsg && !message.isNIL()) {
				LNExceptionDialogCreator.newDialog(model.getContext()).withTitle(UIText.DE("Locking fehlgeschlagen!")).withMessage(message)
						.withThrowable(e).show();
			}
			return false;
		}
		setEditing(true);
		return true;
	}

	public boolean commitChanges() {
		if (!isEditing()) {
			// Committing outside edit mode is logged and returns false without touching the model.
			Logger.fatal((Data)Text.valueOf("Not editing!"));
			return false;
		}
		boolean committed;
		
		// With changes, the model commits and the changed flag is reset only on success. Without
		// changes, the edits are aborted and the call counts as committed.
		if (model.propHasChanged().isTrue()) {
			committed = model.commitChanges();
			if(committed){
				model.propHasChanged().set(false);
			}	
		} else {
			model.abortChanges();
			committed = true;
		}

		// A failed commit keeps edit mode on so the user can retry or abort.
		if (committed) {
			setEditing(false);
		}
		return committed;
	}
	
	private void setEditing(boolean editing) {
		if (editing) {
			UIController.getInstance().getEditControl().addEditingComponent(this);
		} else {
			UIController.getInstance().getEditControl().removeEditingComponent(this);
		}
		// The registration happens before the flag is set, and the reload and GUI sync follow it.
		// This way the listener sees both the new flag and freshly loaded data.
		this.editing = editing;
		
		// A load failure is logged and does not stop the GUI sync.
		try {
			model.loadData();
		} catch (LoadDataException e) {
			Logger.fatal(e);
		}
		
		syncGui();
	}
	
	private void syncGui(){
		listener.syncGUI();
	}
}
