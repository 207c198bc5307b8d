/*
 * Defines the server's extended application states, each carrying a fixed error flag. Only the
 * deprecated DEFAULT reports false from isErrorState; every other state reports true.
 */
package com.calnolio.sarah.server.misc;

import ln.application.ExtendedApplicationState;

/**
 * Sarah specific extended application states.
 */
public enum SarahServerExtendedState implements ExtendedApplicationState {
    @Deprecated DEFAULT(false),
    UPDATING(true),
    RESTART_REQUESTED(true),
    FALLBACK_REQUESTED(true),
    RESTARTING(true),
    SHUTDOWN_REQUESTED(true),
    PACKING_RESOURCES(true),
    ;

    private boolean errorState;

    SarahServerExtendedState(boolean errorState) {
        this.errorState = errorState;
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }
}
