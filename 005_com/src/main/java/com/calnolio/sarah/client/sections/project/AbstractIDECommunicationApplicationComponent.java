/*
 * Manages the link to an external IDE while the application runs. On start it picks a socket
 * handler from the subclass factory when the port is positive, and the no-op handler otherwise. It
 * then registers a connection listener so that each login sends the model key and session ID to
 * the IDE, and each logoff sends an empty pair. Stopping removes the listener before shutting the
 * handler down. Other code, such as RuntimeEnvironmentBuilder, reaches the handler through
 * getInstance.
 */
package com.calnolio.sarah.client.sections.project;

import com.calnolio.common.ide.execution.IDESessionKeyDebugPacket;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionListener;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.base_concurrency.ThreadPool;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Application component that owns the {@link IDECommunicationHandler} to the external IDE and sends the
 * current session key to it after login and a cleared session key before logoff.
 */
public abstract class AbstractIDECommunicationApplicationComponent extends AbstractApplicationComponent
{
    /**
     * Lookup key built from the abstract class rather than a subclass; getInstance uses it and
     * casts the registered component to this type.
     */
    protected static final ApplicationComponentID APPLICATION_COMPONENT_ID = ApplicationComponentID.createWithApplicationComponentClass(AbstractIDECommunicationApplicationComponent.class);
    /**
     * Zero or negative means no IDE link: executeStart then uses the no-op handler and getStatus
     * reports that it is not connected.
     */
    private final int port;
    private final UUID instanceUUID;

    /**
     * Assigned in executeStart; both the listener and getIDECommunicationHandler read it.
     */
    private IDECommunicationHandler communicationHandler;
    /**
     * Registered in executeStart and removed in executePrepareStop, so login and logoff events
     * reach the IDE only between those two steps.
     */
    private final SarahConnectionListener connectionListener = new SarahConnectionListener()
    {
        @Override
        public void postLogin()
        {
            sendSessionKey();
        }

        @Override
        public void preLogoff()
        {
            sendClearedSessionKey();
        }
    };

    public AbstractIDECommunicationApplicationComponent(int port, @NotNull UUID instanceUUID)
    {
        this.port = port;
        this.instanceUUID = instanceUUID;
    }

    public static AbstractIDECommunicationApplicationComponent getInstance()
    {
        return (AbstractIDECommunicationApplicationComponent) Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
    }

    @Override
    protected void executeStart()
    {
        // Example: port 0 selects NO_COMMUNICATION_HANDLER, while port 5000 calls the subclass
        // factory with 5000 and instanceUUID.
        if (port > 0)
            communicationHandler = createSocketCommunicationHandler(port, instanceUUID);
        else
            communicationHandler = IDECommunicationHandler.NO_COMMUNICATION_HANDLER;

        SarahAccessBridge instance = SarahAccessBridge.getInstance();
        // The listener only sees future logins, so if a virtual socket already exists the key is
        // sent right away.
        instance.addSarahConnectionListener(connectionListener);
        if (instance.getVirtualSocket() != null)
            sendSessionKey();

        // Node meta info is initialised on a pool thread so start does not wait for it.
        ThreadPool.getInstance().execute(IDENodeMetaInfo::initialize);
    }

    @Override
    protected void executePrepareStop()
    {
        // The listener is removed before the handler is shut down, so a logoff during shutdown
        // does not send through a closing handler.
        SarahAccessBridge.getInstance().removeSarahConnectionListener(connectionListener);
        communicationHandler.shutdown(true);
    }

    @Override
    protected void executeStop()
    {
    }

    @NotNull
    public final IDECommunicationHandler getIDECommunicationHandler()
    {
        return communicationHandler;
    }

    @Override
    @NotNull
    public String getStatus()
    {
        StringBuilder ret = new StringBuilder(super.getStatus());
        if (port > 0)
            ret.append("\nConnected to app designer on port ").append(port);
        else
            ret.append("\nNot connected");
        return ret.toString();
    }

    /**
     * Called from executeStart only when the port is positive; the result is used without a null
     * check.
     */
    @NotNull
    protected abstract IDECommunicationHandler createSocketCommunicationHandler(int port, UUID instanceUUID);

    private void sendSessionKey()
    {
        // Both values are read from the bridge at the moment of sending, so they match the login
        // that just happened.
        String modelKey = SarahAccessBridge.getInstance().getModelKey().toString();
        String sessionID = SarahAccessBridge.getInstance().getVirtualSocket().getSessionID();
        communicationHandler.sendDebugPacket(new IDESessionKeyDebugPacket(modelKey, sessionID));
    }

    private void sendClearedSessionKey()
    {
        // A packet with a null model key and a null session ID stands for a cleared key.
        communicationHandler.sendDebugPacket(new IDESessionKeyDebugPacket(null, null));
    }
}
