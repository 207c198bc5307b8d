/*
 * Static helpers that run server calls behind a please-wait dialog and turn server failures into
 * dialogs. Each execute variant adapts a runnable to a call returning null and ends in
 * executeServerAccessCall, which hands the call, abort controller and optional status-listener
 * hooks to PleaseWaitFactory and unwraps a ServerAccessException from the ExecutionException.
 * showErrorMessage picks a dialog from the exception's error object: a media document, a notice of
 * delayed execution, a transaction-cancel message, a blocking dialog followed by application
 * shutdown for an unavailable server, or a generic exception dialog.
 */
package com.calnolio.sarah.client.communication.framework;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.SarahClientExtendedState;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.doc.DefaultMediaDocumentSourceHyperlinkHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.delayedExecution.RequestScheduledForDelayedExecutionException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.imdb.txn.TransactionCancelCause;
import ln.imdb.txn.TransactionCanceledException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServerAccessUIUtil {

    /**
     * Throws even when reached through reflection, so no instance ever exists.
     */
    private ServerAccessUIUtil() {
        throw new IllegalStateException("snh: Not meant to be instantiated");
    }

    public static void showErrorMessage(@Nullable UIContext context, ServerAccessException serverAccessException) {
        // Uses UIText.NIL as the prefix when the caller has none.
        showErrorMessage(context, UIText.NIL, serverAccessException);
    }

    public static void showErrorMessage(@Nullable UIContext context,
            @NotNull Data errorMessagePrefix, ServerAccessException serverAccessException) {

        // A null context falls back to the current UI container's context; if none can be found,
        // the method shows nothing at all.
        if (context == null && UIController.isInstalled()) {

            // The Optional chain yields null when there is no current container.
            context = Optional.ofNullable(UIController.getInstance().getCurrentUIContainer())
                    .map(UIContainer::getUIContext)
                    .orElse(null);
        }

        if (context != null) {

            // The specific error object types are tested before the final Throwable branch, so
            // each gets its own dialog instead of a generic exception dialog.
            Object errorObject = serverAccessException.getErrorObject();

            if (errorObject instanceof MediaDocument) {

                showMediaDocumentDialog(context, (MediaDocument) errorObject);
            } else if (errorObject instanceof RequestScheduledForDelayedExecutionException) {

                // This is an informational message rather than an error: the request was queued to
                // run later per the job control configuration.
                LNOptionPane.showInformationMessage(context.getXWindow(),
                        UIText.DE("Verzögerte Ausführung"),
                        UITextBlock.DE("Die Aktion wird, gemäß der Konfiguration der Job-Steuerung, "
                                + "zu einem "
                                + "späteren Zeitpunkt ausgeführt."));
            } else if (errorObject instanceof TransactionCanceledException) {

                showTransactionCanceledDialog(context, errorMessagePrefix, (TransactionCanceledException) errorObject);
            } else if (errorObject instanceof LNAuthenticateException.ErrorType
                    && (((LNAuthenticateException.ErrorType) errorObject).name().equals(
                            LNAuthenticateException.ErrorType.SERVER_BLOCKED.name())
                    || ((LNAuthenticateException.ErrorType) errorObject).name().equals(
                            LNAuthenticateException.ErrorType.SERVER_NOT_RUNNING.name()))) {

                // This branch is reached only for SERVER_BLOCKED or SERVER_NOT_RUNNING, matched by
                // constant name; other error types fall to the generic branch. The cancel button
                // is labelled to close the application, and the ServerAccessException itself is
                // shown.
                LNExceptionDialogCreator.newDialog(context)
                        .withMessage(errorMessagePrefix)
                        .withThrowable(serverAccessException)
                        .withType(3)
                        .withCancelButtonText(UIText.DE("Anwendung schließen"))
                        .show();

                // After show returns, the application state is extended with DISCONNECTED before
                // shutdown is called with status -1.
                Application.extendApplicationStateWith(SarahClientExtendedState.DISCONNECTED);
                Application.shutdown(-1);
            } else {

                // A throwable error object is shown directly; any other object, including null,
                // shows the wrapping ServerAccessException.
                if (errorObject instanceof Throwable) {

                    LNExceptionDialogCreator.newDialog(context)
                            .withMessage(errorMessagePrefix)
                            .withThrowable((Throwable) errorObject)
                            .show();
                } else {

                    LNExceptionDialogCreator.newDialog(context)
                            .withMessage(errorMessagePrefix)
                            .withThrowable(serverAccessException)
                            .show();
                }
            }
        }
    }

    public static void executeServerAccessLambdaDisplayingPleaseWaitDialog(@NotNull UIContext context,
            @NotNull Data pleaseWaitDialogMessage, @NotNull ServerAccessRunnable runnable) throws ServerAccessException {
        // Adapts the runnable into a ServerAccessCall returning null so both overloads share one
        // path.
        executeServerAccessLambdaDisplayingPleaseWaitDialog(context, pleaseWaitDialogMessage, () -> {
            runnable.run();
            return null;
        });

    }

    public static <T> T executeServerAccessLambdaDisplayingPleaseWaitDialog(@NotNull UIContext context,
            @NotNull Data pleaseWaitDialogMessage, @NotNull ServerAccessCall<T> call) throws ServerAccessException {

        // No abort controller and no status-listener hooks.
        return executeServerAccessCall(context, call, pleaseWaitDialogMessage, null, null, null);
    }

    public static void executeAbortableServerAccessDisplayingPleaseWaitDialog(@NotNull UIContext context,
            @NotNull Data pleaseWaitDialogMessage, @NotNull ServerAccessRunnable runnable,
            @NotNull UserAbortController controller) throws ServerAccessException {

        // The same null-returning adapter as above, keeping the controller.
        executeAbortableServerAccessDisplayingPleaseWaitDialog(context, pleaseWaitDialogMessage, () -> {
            runnable.run();
            return null;
        }, controller);
    }

    public static <T> T executeAbortableServerAccessDisplayingPleaseWaitDialog(@NotNull UIContext context,
            @NotNull Data pleaseWaitDialogMessage, @NotNull ServerAccessCall<T> call,
            @NotNull UserAbortController controller) throws ServerAccessException {

        // Passes the controller on, with no status-listener hooks.
        return executeServerAccessCall(context, call, pleaseWaitDialogMessage, controller, null, null);
    }

    /**
     * Unlike the dialog-only variants, the controller here may be null.
     */
    public static void executeServerAccessLambdaDisplayingStatusUpdates(@NotNull UIContext
            uiContext, @NotNull ServerAccessRunnable runnable, @NotNull Data pleaseWaitDialogMessage,
            @NotNull String statusId, UserAbortController controller) throws ServerAccessException {

        executeServerAccessLambdaDisplayingStatusUpdates(uiContext, () -> {
            runnable.run();
            return null;
        }, pleaseWaitDialogMessage, statusId, controller);
    }

    public static <E> E executeServerAccessLambdaDisplayingStatusUpdates(@NotNull UIContext uiContext,
            @NotNull ServerAccessCall<E> call, @NotNull Data pleaseWaitDialogMessage, @NotNull String statusId,
            @Nullable UserAbortController controller) throws ServerAccessException {

        // The hooks register and unregister a listener under statusId; the access bridge is looked
        // up each time a hook runs, and PleaseWaitFactory decides when that happens.
        return executeServerAccessCall(uiContext, call, pleaseWaitDialogMessage, controller,
                listener -> getAccessBridge().addStatusListener(statusId, listener),
                listener -> getAccessBridge().removeStatusListener(statusId, listener));
    }

    /**
     * Every public execute method funnels here; the controller and both hooks may be null.
     */
    private static <E> E executeServerAccessCall(@NotNull UIContext uiContext, @NotNull ServerAccessCall<E> call,
            @NotNull Data pleaseWaitDialogMessage, @Nullable UserAbortController controller,
            @Nullable Consumer<StatusListener> statusListenerAdder,
            @Nullable Consumer<StatusListener> statusListenerRemover) throws ServerAccessException {

        try {

            E result = PleaseWaitFactory.showIfNecessary(uiContext, pleaseWaitDialogMessage, call, controller,
                    statusListenerAdder,
                    statusListenerRemover);

            // Controller listeners are removed only when the call returns normally; on an
            // ExecutionException this step is skipped.
            if (controller != null) {

                controller.removeListeners();
            }

            return result;
        } catch (ExecutionException executionException) {

            // A ServerAccessException cause is rethrown unchanged so callers can catch the checked
            // type; any other cause, or none, is wrapped in a RuntimeException.
            if (executionException.getCause() instanceof ServerAccessException) {

                throw (ServerAccessException) executionException.getCause();
            }

            throw new RuntimeException(executionException);
        }
    }

    // =================================================================================================================
    // Private helper methods
    // =================================================================================================================

    private static SarahAccessBridge getAccessBridge() {

        // doPrivileged runs getInstance with this class's own permissions, not those of its
        // callers on the stack.
        return AccessController
                .doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Shows the media document in a dialog on the context's window with a new
     * DefaultMediaDocumentSourceHyperlinkHandler.
     */
    private static void showMediaDocumentDialog(UIContext context, MediaDocument mediaDocument) {

        String documentTitle = mediaDocument.getTitle();
        DefaultMediaDocumentSourceHyperlinkHandler defaultMediaDocumentSourceHyperLinkHandler =
                new DefaultMediaDocumentSourceHyperlinkHandler();

        // An empty document title, as StringUtil.isEmpty judges it, is replaced by a fixed
        // error-during-action title.
        Data title = StringUtil.isEmpty(documentTitle) ? UIText.DE("Fehler bei Aktion-Ausführung") : Text
                .safeValueOf(documentTitle);

        MediaDocumentDialogCreator.showDialog(context.getXWindow(), context, title, mediaDocument,
                defaultMediaDocumentSourceHyperLinkHandler, 700, 300, true);
    }

    private static void showTransactionCanceledDialog(@NotNull UIContext uiContext,
            Data errorMessagePrefix, TransactionCanceledException
            transactionCanceledException) {

        // A missing cancel cause becomes OTHER, which reaches the default branch.
        TransactionCancelCause cancelCause = transactionCanceledException.getCancelCause()
                .orElse(TransactionCancelCause.OTHER);

        // Each case ends with break; without it, one information message would fall through into
        // the next case's dialog.
        switch (cancelCause) {
            case CANCELLED_DUE_TO_OPTIMIZE:

                // Cancellation because of database optimization gets an informational message
                // without exception details.
                LNOptionPane.showInformationMessage(uiContext.getXWindow(),
                        UIText.DE("Aktion abgebrochen"),
                        UIText.DE("Die Aktion wurde abgebrochen, weil die Datenbank zurzeit "
                                + "optimiert wird."));
                break;
            case CANCELLED_DUE_TO_RELEASE:

                LNOptionPane.showInformationMessage(uiContext.getXWindow(),
                        UIText.DE("Aktion abgebrochen"),
                        UIText.DE("Die Aktion wurde abgebrochen, weil die Datenbank gerade heruntergefahren wird."));
                break;
            case CANCELLED_BY_USER:

                LNOptionPane.showInformationMessage(uiContext.getXWindow(),
                        UIText.DE("Aktion abgebrochen"),
                        UIText.DE("Die Aktion wurde abgebrochen."));
                break;
            case CANCELLED_AUTOMATICALLY:

                LNOptionPane.showInformationMessage(uiContext.getXWindow(),
                        UIText.DE("Aktion abgebrochen"),
                        UIText.DE("Die Aktion wurde automatisch abgebrochen, weil das Zeitlimit" +
                                " erreicht wurde.")
                );
                break;
            case CANCELLED_NO_RESCHEDULE_INTENDED:

                //no feedback for this cause
                break;
            default:

                // Every other cause, including OTHER, gets an exception dialog carrying the
                // caller's prefix and the cancel exception.
                LNExceptionDialogCreator.newDialog(uiContext)
                        .withTitle(UIText.DE("Aktion abgebrochen"))
                        .withMessage(errorMessagePrefix)
                        .withThrowable(transactionCanceledException)
                        .show();
                break;
        }
    }
}
