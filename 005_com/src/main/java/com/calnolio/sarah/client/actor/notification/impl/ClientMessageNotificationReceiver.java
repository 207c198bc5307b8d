/*
 * Actor that subscribes to a remote server session actor once it starts and forwards each session
 * update to the Swing thread. Every ServerSessionDataNotificationEvent enters
 * dispatchNotifications. There, a LogoutEvent with a positive timeout is answered with a
 * keep-alive request and dropped. A MessageEvent is shown as an information dialog, and every
 * other event goes to clientEventListener. After the events, the whole ServerSessionData goes to
 * sessionDataListener. beforeStop removes the same listener unless the application is in the
 * DISCONNECTED state.
 */
package com.calnolio.sarah.client.actor.notification.impl;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.SarahClientExtendedState;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;
import com.calnolio.sarah.client.actor.notification.api.ClientMessageNotificationReceiverApi;
import com.calnolio.sarah.shared.actor.notification.ServerSessionActorApi;
import com.calnolio.sarah.shared.actor.notification.ServerSessionDataNotificationEvent;
import com.calnolio.sarah.shared.misc.ServerSessionData;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;
import com.calnolio.sarah.shared.notification.LogoutEvent;
import com.calnolio.sarah.shared.notification.MessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public class ClientMessageNotificationReceiver extends Actor implements ClientMessageNotificationReceiverApi {

    @NotNull
    private final ActorAddress address;
    @NotNull
    private final Consumer<ClientNotificationEvent> clientEventListener;
    @NotNull
    private final Consumer<ServerSessionData> sessionDataListener;

    /**
     * Assigned in afterStart, so beforeStop and sendKeepSessionAliveRequest rely on the actor
     * having started first.
     */
    private ServerSessionActorApi serverSessionApi;
    /**
     * This exact instance is kept so that removeListener in beforeStop deregisters the object that
     * addListener registered.
     */
    private Consumer<ServerSessionDataNotificationEvent> sessionListener;

    public ClientMessageNotificationReceiver(@NotNull final ActorAddress address,
                                             @NotNull final Consumer<ClientNotificationEvent> clientEventListener,
                                             @NotNull final Consumer<ServerSessionData> sessionDataListener) {
        // The actor runs at the constant ACTOR_ADDRESS. The address parameter is used only to
        // reach the remote session actor, through withRemoteStageAlias.
        super(ACTOR_ADDRESS, "ClientMessageNotificationReceiverActor");
        this.address = address;
        this.clientEventListener = clientEventListener;
        this.sessionDataListener = sessionDataListener;
    }

    @Override
    protected Promise<Void> afterStart() {
        serverSessionApi = ServerSessionActorApi.of(address.withRemoteStageAlias("LNFOS"));
        sessionListener = e -> dispatchNotifications(e.getServerSessionData());
        return serverSessionApi.addListener(sessionListener);
    }

    @Override
    protected Promise<Void> beforeStop() {
        // With the DISCONNECTED extended state set, no removeListener call is sent and stopping
        // completes at once with okVoid.
        if (!Application.hasExtendedState(SarahClientExtendedState.DISCONNECTED)) {
            return serverSessionApi.removeListener(sessionListener);
        }
        return okVoid();
    }

    private void dispatchNotifications(final ServerSessionData serverSessionData) {
        // Filtering runs on the thread that delivers the notification. A null event array gives an
        // empty list, yet sessionDataListener is still called.
        final List<ClientNotificationEvent> events = new ArrayList<>();

        final ClientNotificationEvent[] clientNotificationEvents = serverSessionData.getClientNotificationEvents();
        if (clientNotificationEvents != null) {
            for (final ClientNotificationEvent event : clientNotificationEvents) {
                if (!handleLogout(event)) {
                    events.add(event);
                }
            }
        }

        // A single Swing task handles all events in server order and only then passes the session
        // data on.
        SwingUtilities.invokeLater(() -> {
            for (final ClientNotificationEvent event : events) {
                if (event instanceof MessageEvent) {
                    showMessage((MessageEvent) event);
                } else {
                    clientEventListener.accept(event);
                }
            }
            sessionDataListener.accept(serverSessionData);
        });
    }

    private void showMessage(final MessageEvent event) {
        SwingUtilities.invokeLater(() -> LNOptionPane.showInformationMessage(
                UIController.getInstance().getCurrentUIContainer(),
                (Data) UIText.DE("Nachricht"),
                event.getMessage()));
    }

    private boolean handleLogout(@NotNull final ClientNotificationEvent event) {
        // Only a timeout above zero is consumed here. For example, a LogoutEvent with timeout 30
        // triggers a keep-alive and never reaches the listener, while one with timeout 0 is
        // forwarded to clientEventListener like any other event.
        if (event instanceof LogoutEvent && ((LogoutEvent) event).getLogoutTimeout() > 0) {
            sendKeepSessionAliveRequest();
            return true;
        }
        return false;
    }

    public void sendKeepSessionAliveRequest() {
        // Records the current actor through setAvatar, then queues the remote keep-alive call onto
        // this actor with postRunnable.
        ClientStageApplicationComponent.setAvatar(Actor.current());
        postRunnable(serverSessionApi::sendKeepSessionAliveRequest);
    }

}
