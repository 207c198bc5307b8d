package com.calnolio.sarah.admin;

import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.widgets.dialogs.LNListDialogController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.ThreadUtil;
import ln.ui_x.XWindow;

/**
 * Runs a server request in the background while a dialog shows the state of the server jobs.
 */
public interface WaitForServerTasksServlet {

    /**
     * Method executed in the background task.
     */
    void doInBackground() throws Exception;

    /**
     * Method executed when the background task is done.
     */
    void done();

    /**
     * Shows a list dialog while _delegate.doInBackground runs on a SwingWorker thread.
     * _delegate.done then runs on the event dispatch thread after the dialog is hidden.
     */
    static void executeRequestAndDisplayServerJobsState(final XWindow _parent, final WaitForServerTasksServlet _delegate) {
        final LNListDialogController dialog = new LNListDialogController(_parent, UIText.DE("Server beenden"));
        dialog.getListModel().addElement(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Server wird heruntergefahren")));
        dialog.setVisible(true);

        final StatusListener statusListener = _status -> {
            dialog.getListModel().removeAllElements();
            // Each status update replaces the whole list with the status text split into lines.
            // The shutdown message is appended again so it stays last.
            for (final String line : DisplayDataFormatContextManager.toDisplayString(_status.getStatusText()).split("\n")) {
                dialog.getListModel().addElement(line);
            }
            dialog.getListModel().addElement(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Server wird heruntergefahren")));
        };
        // The listener is registered before the worker starts, so status updates sent during the
        // request are not missed.
        getBridge().addStatusListener("jobsystem", statusListener);

        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                ThreadUtil.sleep(1000);
                _delegate.doInBackground();
                return null;
            }

            @Override
            protected void done() {
                // SwingWorker calls done even when doInBackground threw, so the listener is always
                // removed and the dialog hidden. The exception is retrieved through get and rethrown
                // here, and _delegate.done then does not run.
                getBridge().removeStatusListener("jobsystem", statusListener);
                dialog.setVisible(false);

                try {
                    get();
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (final ExecutionException e) {
                    throw new IllegalStateException(e.getCause());
                }
                _delegate.done();
            }
        }.execute();
    }

    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
