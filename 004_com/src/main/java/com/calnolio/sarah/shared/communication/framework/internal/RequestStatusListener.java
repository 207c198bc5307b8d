package com.calnolio.sarah.shared.communication.framework.internal;

/**
 * Listener interface to get informed about {@link RequestStatus}.
 *
 */
public interface RequestStatusListener {
    /**
     * Called by the source when a request's status has been updated.
     */
    void requestStatusChanged(RequestStatus status);
}
