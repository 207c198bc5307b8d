package com.calnolio.sarah.server.modelaccess;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.EventCallbackValidatable;
import com.calnolio.sarah.server.session.SessionManager;

/**
 * denotes a non blocking call to ensure that no event callback is crated but
 * can capture callbacks
 * 
 *
 */
public class NonBlockingEventCallback implements EventCallback {
    /**
     * Global instance of Non-Blocking event callback
     */
    public static final NonBlockingEventCallback INSTANCE = new NonBlockingEventCallback();

    /**
     * Instance to send event callback immediately (wihtout round trip to client)
     * 
     */
    public static final NonBlockingEventCallback SEND_IMMEDIATELY = new NonBlockingEventCallback() {

        // Unlike INSTANCE, this one notifies the sessions as soon as an update completes instead
        // of waiting for a client round trip.
        @Override
        public void updateCompleted(final EventCallbackValidatable eventCallbackValidatable) {
            SessionManager.instance().notifyLNSASessions();
        }
    };

    /**
     * Private, so the two shared instances above are the only ones.
     */
    private NonBlockingEventCallback() {
        /*
         * do nothing
         */
    }

    /**
     * Nothing is collected, which is why isEmpty always returns true.
     */
    @Override
    public void add(final EventCallbackValidatable eventCallbackValidatable) {
        // do nothing
    }

    @Override
    public void updateCompleted(final EventCallbackValidatable eventCallbackValidatable) {
        // do nothing
    }

    @Override
    public void databaseAccessCommitted() {
        // do nothing
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

}
