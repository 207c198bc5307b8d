/*
 * Wires three toolbar actions around one editing flag. Edit takes the object lock and enters edit
 * mode, and Commit or Cancel end the edit and unlock. Each action subscribes to the flag in its
 * constructor, so enabled states are recomputed on every set call. Commit also listens to the
 * entry point's changed flag.
 */
package com.calnolio.sarah.client.apps.section;

import com.calnolio.app_client_base.ExternalLifeCycleEntryPoint;
import com.calnolio.base.collection.solo.WBoolean;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.imdb.util.LockingException;

/**
 * Adds Edit, Commit and Cancel buttons that share one editing flag and one lock. The section keeps
 * the instance to release the lock when it is destroyed or rebuilt while editing.
 */
final class SectionToolbarActions {
  private final long objectId;
  /**
   * Starts false and becomes true only after both the lock and enterEditMode succeed. Commit,
   * Cancel and release set it back to false.
   */
  private final WBoolean editing = WBoolean.ofFalse();
  /**
   * One lock per instance, so unlockAllObjects frees only what this toolbar locked for objectId.
   */
  private final Lock lock = new Lock("YouniversalAppsSection");

  private SectionToolbarActions(UIContext uiContext, long objectId, ExternalLifeCycleEntryPoint entryPoint, SectionTitleBar titleBar) {
    this.objectId = objectId;
    titleBar.addButton(new EditAction(uiContext, entryPoint).createToolbarButton());
    titleBar.addButton(new CommitAction(uiContext, entryPoint).createToolbarButton());
    titleBar.addButton(new CancelAction(uiContext, entryPoint).createToolbarButton());
  }

  static SectionToolbarActions install(UIContext uiContext, long objectId, ExternalLifeCycleEntryPoint entryPoint, SectionTitleBar titleBar) {
    return new SectionToolbarActions(uiContext, objectId, entryPoint, titleBar);
  }

  /**
   * Releases the lock of an edit that is still open, as Cancel does; the app UI is discarded
   * with its buttons.
   */
  void release() {
    // The guard makes a call while not editing, or a repeated call, do nothing.
    if (editing.isTrue()) {
      editing.set(false);
      lock.unlockAllObjects();
    }
  }

  private class EditAction extends ClientUserAction {
    private ExternalLifeCycleEntryPoint entryPoint;

    EditAction(UIContext uiContext, ExternalLifeCycleEntryPoint entryPoint) {
      super(uiContext, UIText.DE("Bearbeiten"), Symbol.EDIT_16);
      this.entryPoint = entryPoint;
      setTooltip(UIText.DE("Bearbeiten"));
      setAccelerator(LNKeyStroke.START_EDITING);
      // Edit is disabled while editing, so the same object cannot be locked a second time.
      editing.onChanged(e -> setEnabled(e.isFalse()));
    }

    @Override
    protected void doExecute(ActionEvent ae) {
      try {
        // The lock is taken first. If it throws LockingException, edit mode is never entered, the
        // flag stays false and the dialog shows the lock message.
        lock.lockObject(objectId);
        entryPoint.enterEditMode();
        editing.set(true);
      } catch (LockingException e) {
        LNExceptionDialogCreator.newDialog(getUIContext())
            .withTitle(UIText.DE("Bearbeiten"))
            .withMessage(LNException.getMessageDataFrom(e))
            .withThrowable(e)
            .show();
      } catch (Throwable e) {
        // Any other failure, including one from enterEditMode after the lock was taken, drops the
        // lock without a dialog. The flag stays false, so Edit remains enabled.
        lock.unlockAllObjects();
      }
    }
  }

  private class CommitAction extends ClientUserAction {
    private ExternalLifeCycleEntryPoint entryPoint;

    CommitAction(UIContext uiContext, ExternalLifeCycleEntryPoint entryPoint) {
      super(uiContext, UIText.DE("Änderungen übernehmen"), Symbol.COMMIT_16);
      this.entryPoint = entryPoint;
      setTooltip(UIText.DE("Änderungen übernehmen"));
      setAccelerator(LNKeyStroke.SAVE);
      // Both listeners call updateEnabled. For example, with editing true and hasChanged false,
      // Commit stays off until the app reports a change.
      editing.onChanged(e -> updateEnabled());
      entryPoint.hasChanged().onChanged(e -> updateEnabled());
      // It starts disabled because neither listener has fired yet.
      setEnabled(false);
    }

    @Override
    protected void doExecute(ActionEvent ae) {
      // The commit runs while the lock is still held. If commit throws, the flag and the lock are
      // left as they were.
      entryPoint.commit();
      editing.set(false);
      lock.unlockAllObjects();
    }

    private void updateEnabled() {
      setEnabled(editing.isTrue() && entryPoint.hasChanged().isTrue());
    }
  }

  private class CancelAction extends ClientUserAction {
    private ExternalLifeCycleEntryPoint entryPoint;

    CancelAction(UIContext uiContext, ExternalLifeCycleEntryPoint entryPoint) {
      super(uiContext, UIText.DE("Änderungen verwerfen"), Symbol.ABORT_16);
      this.entryPoint = entryPoint;
      setTooltip(UIText.DE("Änderungen verwerfen"));
      // Cancel is enabled exactly while the flag is true.
      editing.onChanged(e -> setEnabled(e.isTrue()));
      setEnabled(false);
    }

    @Override
    protected void doExecute(ActionEvent ae) {
      // Editing is cancelled in the app before the flag is cleared and the lock released.
      entryPoint.cancelEditing();
      editing.set(false);
      lock.unlockAllObjects();
    }
  }
}
