/*
 * Keeps the server-side lock on one task node in step with edits to its temporary content file,
 * and sends each saved change to the server. When a modified file is reported, the node is locked
 * here unless the file type is one that an external program locks itself. The change is then
 * passed to the client's temp-file handler, the user picks a new state and commit log, and the
 * node is updated through the task node servlet. The lock is released when the file is deleted,
 * when the update is cancelled or fails, or when an externally lockable type reports no
 * modification.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.TempDirManager;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.TempFileChangeHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.expression.parser.ParseException;
import ln.imdb.util.LockingException;

/**
 * A listener to respond to changes in the content file of a task node.
 */
final class TaskNodeFileChangeListener implements
		TempDirManager.FileChangeListener {

	/**
	 * Not final because fileChanged swaps in a fresh Lock. The servlet access in updateTaskNode2
	 * and every later unlock use whichever Lock is current.
	 */
	private Lock lock;
	private final TaskTreeDataNode taskNode;
	private final UIContext uiContext;

	TaskNodeFileChangeListener(Lock lock,
			TaskTreeDataNode taskNode, final UIContext uiContext) {
		this.lock = lock;
		this.taskNode = taskNode;
		this.uiContext = uiContext;
	}

	@Override
	public void fileChanged(TempFile file, boolean modified) {
		if (!modified) {
			if (TempDirManager.isFileTypeLockableByExternalProgram(file
					.getName())) {
				// For file types an external program locks, a notice without modification releases
				// the node. For other types the lock is left as it is.
				lock.unlockAllObjects();
			}
		} else {
			if (!TempDirManager.isFileTypeLockableByExternalProgram(file
					.getName())) {
				// the external program does not lock this file type, so lock
				// the task node here; it is only unlocked again if the update
				// fails
				try {
					// This releases and replaces the previous lock, so later unlockAllObjects calls
					// act on this new one.
					lock.unlockAllObjects();
					lock = new Lock();
					lock.lockObject(taskNode.getObjectID());

				} catch (LockingException e) {
					// By now the field already holds the new Lock and the earlier one has been
					// released, so returning skips the update altogether.
					LNExceptionDialogCreator.newDialog(uiContext)
							.withTitle(UIText.DE("Locking fehlgeschlagen!"))
							.withMessage(
									LNException.getMessageDataFrom(e))
							.withThrowable(e).show();
					return;
				}
			}
			boolean updated = updateTaskNode2(file);
			if (!updated) {
				// This runs when the commit dialog was cancelled as well as when the server call
				// failed.
				lock.unlockAllObjects();
			}
		}
	}

	@Override
	public void fileDeleted() {
		// the file was deleted - some cleanup is needed
		lock.unlockAllObjects();
	}

	private boolean updateTaskNode2(TempFile file) {
		// A ParseException from the handler does not stop the update. Its message is sent to the
		// server as the inconsistency text, and hasTaskableChanged stays false.
		String inconsistency = null;
		boolean hasTaskableChanged = false;

		try {
			TempFileChangeHandler handler = SarahClient.getInstance()
					.getTempFileChangeHandler();
			// With no handler registered the update still goes ahead, reporting no taskable change
			// and no inconsistency.
			if (handler != null) {
				hasTaskableChanged = handler.handleTempFileChanged(uiContext,
						file);
			}
		} catch (ParseException e) {
			inconsistency = e.getMessage();
		}

		AddCommitLogForObjectTaskDialogCreator.Result result = AddCommitLogForObjectTaskDialogCreator
				.showDialog(uiContext, taskNode.getTaskState());
		if (result.wasDialogCanceled()) {
			return false;
		}
		try {
			TaskNodeUpdateContainer updateContainer = TaskNodeUpdateContainer
					.createForStateAndTaskableChange(result.getState(),
							inconsistency, result.getMediaDocument(),
							hasTaskableChanged);

			// The servlet is fetched with the current lock, so the update runs under the lock
			// taken in fileChanged.
			TaskNodeServlet taskNodeServlet = ServletAccess.get(TaskNodeServlet.class, lock,
					true);

			taskNodeServlet.updateTaskNode(taskNode.getObjectID(),
					updateContainer);
			return true;
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(uiContext, e);
		}
		return false;
	}

}
