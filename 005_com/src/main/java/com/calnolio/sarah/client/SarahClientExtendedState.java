/*
 * Lists the extra application states a Sarah client can be in. Each carries a fixed flag telling
 * whether it counts as an error: DISCONNECTED does and RESTARTING does not.
 */
package com.calnolio.sarah.client;

import ln.application.ExtendedApplicationState;

/**
 * Defines the extended @ApplicationState supported by the Sarah Client Application
 * 
 */
public enum SarahClientExtendedState implements ExtendedApplicationState
{
    DISCONNECTED(true),
    RESTARTING(false);
    
    private final boolean errorState;
    
    SarahClientExtendedState(final boolean isErrorState)
    {
        this.errorState = isErrorState;
    }
    
    @Override
    public boolean isErrorState()
    {
        return this.errorState;
    }
}
