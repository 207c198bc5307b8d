/*
 * Handles client connection failures and the session lifecycle. Unexpected exceptions lead to a
 * dialog and then either shutdown or restart, timeouts and connection errors open a retry dialog
 * shared by all callers, and session expiry runs the logout listeners and then restarts.
 * setVirtualSocket must be called first, because exception handling, actor startup and connection
 * reset all use the socket without null checks. startClientActors starts a notification receiver
 * bound to the server session actor for the socket's session ID. Its callbacks send logout events
 * to handleLogout, and all other notifications and session data to the SarahAccessBridge
 * singleton.
 */
package com.calnolio.sarah.client.communication;

import com.calnolio.actor.ActorAddress;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.SarahClientExtendedState;
import com.calnolio.sarah.client.actor.notification.api.ClientMessageNotificationReceiverApi;
import com.calnolio.sarah.client.actor.notification.impl.ClientMessageNotificationReceiver;
import com.calnolio.sarah.shared.actor.notification.ServerSessionActorApi;
import com.calnolio.sarah.shared.misc.ServerSessionData;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;
import com.calnolio.sarah.shared.notification.LogoutEvent;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultSarahConnectionController implements SarahConnectionController
{
    /**
     * Set through setVirtualSocket and dereferenced without checks in handleUnexpectedException,
     * startClientActors and clearConnectionState, so it must be set before any of those run.
     */
    private VirtualSocket socket;
    /**
     * Run in sessionExpired; because this is a HashSet, registering the same Runnable twice runs
     * it only once, and the run order is not fixed.
     */
    private final Set<Runnable> logoutListeners = new HashSet<>();
    /**
     * Non-null from just before the retry dialog opens until that dialog's handling finishes; any
     * retry request arriving in that window waits on it instead of opening a second dialog.
     */
    @Nullable
    private CompletableFuture<Boolean> retryFuture;
    @Nullable
    private ClientMessageNotificationReceiver clientReceiver;

    @Override
    public void setVirtualSocket(VirtualSocket socket)
    {
        this.socket = socket;
    }

    /**
     * Example: with shutdown false, a ServerException with code SESSION_NOT_FOUND, and a UI
     * showing, shouldRetry returns false so DISCONNECTED is added, the logged-out dialog opens,
     * and if the state is RUNNING the application restarts with RESTARTING set.
     */
    @Override
    public void handleUnexpectedException(Exception e, boolean shutdown)
    {
        // handle fatality
        if (shutdown)
        {
            socket.disconnect();
            Logger.fatal(TextBlock.safeValueOf("FATAL ERROR (will close application): " + e.getMessage()), e);
        }

        // DISCONNECTED is added only for errors that shouldRetry treats as session-invalidating;
        // all other exceptions leave the extended state unchanged here.
        if (!shouldRetry(e))
            Application.extendApplicationStateWith(SarahClientExtendedState.DISCONNECTED);

        // Subclasses can force shutdown for every unexpected exception by overriding
        // alwaysShutdownOnUnexpectedException.
        boolean shutdownAfterExceptionHandling = shutdown || alwaysShutdownOnUnexpectedException();
        if (UIController.isInstalled())
        {
            UIContainer currentUIContainer = UIController.getInstance().getCurrentUIContainer();
            // With no container to show a dialog in, the application shuts down if required;
            // otherwise the connection is reset and the method returns without restarting.
            if (currentUIContainer == null)
            {
                Logger.fatal(e);
                if (shutdownAfterExceptionHandling)
                    Application.shutdown(-1);
                else
                    clearConnectionState();
                return;
            }
            
            // The title tells the user whether the application is closing or they have been logged
            // out.
            UIText title = shutdownAfterExceptionHandling ? UIText.DE("Die Anwendung wird geschlossen") : UIText.DE("Sie wurden abgemeldet");
            LNExceptionDialogCreator.newDialog(currentUIContainer.getUIContext())
                .withOwner(currentUIContainer)
                .withTitle(title)
                .withMessage(LNException.getMessageDataFrom(e))
                .withThrowable(e)
                .withApplicationModality(true)
                .show();
        }
        else
            Logger.info(shutdownAfterExceptionHandling ? UIText.DE("Die Anwendung wird geschlossen") : UIText.DE("Sie wurden abgemeldet"), e);

        // A restart happens only while the state is RUNNING; in any other state the method ends
        // after the dialog or log entry.
        if (shutdownAfterExceptionHandling)
            Application.shutdown(-1);
        else if (Application.getApplicationState() == ApplicationState.RUNNING)
        {
            Application.extendApplicationStateWith(SarahClientExtendedState.RESTARTING);
            Application.restart();
        }
    }

    @Override
    public void askForRetryWhileServerTimeout(TimeoutException e)
    {
        showRetryDialog(e, UIText.DE("Server-Timeout"), UIText.DE("Der Server führt zurzeit eine längere Aktion aus. Nochmal versuchen?"));
    }

    @Override
    public void askForRetry(Exception e)
    {
        showRetryDialog(e, UIText.DE("Verbindungsfehler"), UITextBlock.textGlobal("%1 %2")
            .param("%1", LNException.getMessageDataFrom(e)).param("%2", UIText.DE("Nochmal versuchen?")).build());
    }

    @Override
    public void startClientActors()
    {
        // Returns early when a receiver is already registered at its address, so repeated calls
        // start at most one receiver.
        StageApplicationComponent instance = StageApplicationComponent.getInstance();
        if (instance.isActorAvailable(ClientMessageNotificationReceiverApi.ACTOR_ADDRESS))
            return;

        String sessionID = socket.getSessionID();
        // The receiver listens to the server session actor whose path is derived from this
        // socket's session ID.
        ActorAddress notificationSource = ActorAddress.of(ServerSessionActorApi.ACTOR_ADDRESS.pathOf(sessionID));
        clientReceiver = new ClientMessageNotificationReceiver(
            notificationSource, this::onClientNotification, this::forwardSessionData);
        instance.startActorSync(clientReceiver);
    }

    @Override
    public void stopClientActors()
    {
        StageApplicationComponent.getInstance().stopActorSync(ClientMessageNotificationReceiverApi.ACTOR_ADDRESS);
    }

    @Override
    public boolean isRetryDialogShowing()
    {
        // True for the whole span from before the dialog opens until after the post-dialog
        // handling in showRetryDialog.
        return retryFuture != null;
    }

    @Override
    public void registerLogoutListener(Runnable listener)
    {
        logoutListeners.add(listener);
    }

    @Override
    public void sessionExpired()
    {
        Application.extendApplicationStateWith(SarahClientExtendedState.DISCONNECTED);
        // The listeners run before the information dialog is shown.
        logoutListeners.forEach(Runnable::run);

        if (UIController.isInstalled())
        {
            UIContainer currentUIContainer = UIController.getInstance().getCurrentUIContainer();
            if (currentUIContainer != null)
            {
                LNOptionPane.showInformationMessage(currentUIContainer,
                    UIText.DE("Sie wurden abgemeldet"),
                    UIText.DE("Die Session ist abgelaufen. Bitte melden Sie sich erneut an!")
                );
            }
        }

        // restart the application instead of shutting it down
        Application.extendApplicationStateWith(SarahClientExtendedState.RESTARTING);
        // The restart happens whether or not a dialog could be shown.
        Application.restart();
    }

    /**
     * Determines whether the application should shut down when an unexpected exception
     * occurs. Warning: Only shutdown if it's absolutely necessary!
     * @return true if the application should <strong>always</strong> shut down unexpectedly.
     */
    protected boolean alwaysShutdownOnUnexpectedException()
    {
        return false;
    }

    private void onClientNotification(ClientNotificationEvent event)
    {
        // Logout events are handled here because they decide between session expiry and
        // keep-alive; every other notification goes to the access bridge.
        if (event instanceof LogoutEvent)
            handleLogout((LogoutEvent) event);
        else
            getAccessBridge().handleNotification(event);
    }

    private void forwardSessionData(ServerSessionData sessionData)
    {
        getAccessBridge().updateSessionData(sessionData);
    }

    private static SarahAccessBridge getAccessBridge()
    {
        // doPrivileged runs the lookup with this class's own permissions, regardless of
        // less-privileged callers on the stack.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private void showRetryDialog(@Nullable Exception e, @NotNull UIText title, @NotNull Data<?> message)
    {
        // a retry dialog is already showing: wait for its outcome
        CompletableFuture<Boolean> pendingRetry = retryFuture;
        // On the event dispatch thread the wait uses a nested event loop, so the open dialog keeps
        // receiving events; other threads block on get. If the outcome is true, each waiter also
        // calls shutdownAfterRetry.
        if (pendingRetry != null)
        {
            try
            {
                boolean awaitRetry = SwingUtilities.isEventDispatchThread() ? awaitRetryChoice(pendingRetry) : pendingRetry.get();
                if (awaitRetry)
                    shutdownAfterRetry(title, e);
            }
            catch (InterruptedException | ExecutionException ex)
            {
                // Interruption or a failed future is rethrown unchecked, because the interface
                // methods declare no checked exceptions.
                throw new IllegalStateException(ex);
            }
            return;
        }
        
        // Without a UI or a current container there is nowhere to show the dialog, so the request
        // is dropped without any message.
        if (!UIController.isInstalled())
            return;
        
        // open retry dialog
        var ownerContainer = UIController.getInstance().getCurrentUIContainer();
        if (ownerContainer == null)
            return;

        // Set before show, which returns only once the user answers, so requests arriving in the
        // meantime take the waiting branch above.
        retryFuture = new CompletableFuture<>();
        boolean retry = LNExceptionDialogCreator.newDialog(null)
            .withOwner(ownerContainer.getXWindow())
            .withTitle(title)
            .withMessage(message)
            .withThrowable(e)
            .withType(2)
            .withCancelButtonText(UIText.DE("Anwendung schließen"))
            .show();

        // The future is completed before the shutdown step, which releases any waiters so they act
        // on the same choice.
        retryFuture.complete(retry);

        if (retry)
        {
            // Shutdown runs privileged, so it is not limited by the permissions of its callers.
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                shutdownAfterRetry(title, e);
                return null;
            });
        }

        Logger.info(TextBlock.valueOf("Retry attempted by user. Reason: " + title.toString()), e);
        // reset future only now when handling is complete
        retryFuture = null;
    }

    private boolean awaitRetryChoice(CompletableFuture<Boolean> retryFuture) throws InterruptedException, ExecutionException
    {
        // nested event loop while waiting for the dialog's outcome
        SecondaryLoop secondaryLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        // Exits the loop once the dialog's outcome arrives, so the get below normally finds the
        // value already present.
        retryFuture.whenComplete((result, error) -> secondaryLoop.exit());
        secondaryLoop.enter();
        try
        {
            return retryFuture.get();
        }
        finally
        {
            secondaryLoop.exit();
        }
    }

    /**
     * synchronized so that the dialog opener and any waiters calling this at the same time log and
     * shut down one after another.
     */
    private synchronized void shutdownAfterRetry(UIText title, Exception e)
    {
        Logger.info(TextBlock.valueOf("Application shut down by user. Reason: " + title.toString()), e);
        Application.extendApplicationStateWith(SarahClientExtendedState.DISCONNECTED);
        Application.shutdown(-1);
    }

    private boolean shouldRetry(Exception e)
    {
        // Any exception that is not a ServerException counts as retryable.
        if (!(e instanceof ServerException))
        {
            return true; 
        }

        // The error code is compared with the enum's toString text, while the error object is
        // compared with the enum constant itself. A code equal to SESSION_NOT_FOUND's text, or the
        // object SERVER_BLOCKED, gives false.
        String errorCode = ((ServerException) e).getErrorCode();
        Object errorObject = ((ServerException) e).getErrorObject();

        // don't retry session-based exceptions that invalidate the current session
        if (LNAuthenticateException.ErrorType.SESSION_NOT_FOUND.toString().equals(errorCode)
            || LNAuthenticateException.ErrorType.SERVER_BLOCKED.equals(errorObject))
        {
            return false;
        }

        return true;
    }

    private void clearConnectionState()
    {
        socket.resetConnection();
        // Removes the DISCONNECTED state that handleUnexpectedException may have just added, so
        // the client continues normally after the socket reset.
        Application.removeExtendedApplicationState(SarahClientExtendedState.DISCONNECTED);
    }

    private void handleLogout(LogoutEvent logoutEvent)
    {
        // Example: a timeout of -1 expires the session and restarts the application; 0 or any
        // positive value sends a keep-alive request instead.
        long logoutTimeout = logoutEvent.getLogoutTimeout();
        // a negative timeout means the session has expired; otherwise keep it alive
        if (logoutTimeout < 0)
            sessionExpired();
        else
        {
            // Relies on startClientActors having assigned clientReceiver in this instance.
            assert(clientReceiver != null);
            clientReceiver.sendKeepSessionAliveRequest();
        }
    }
}
