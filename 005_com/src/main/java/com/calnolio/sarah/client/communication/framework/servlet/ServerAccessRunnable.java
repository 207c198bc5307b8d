package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

/**
 * Like a {@link Runnable}, but the Exception is limited to {@link ServerAccessException}.
 */
@FunctionalInterface
public interface ServerAccessRunnable
{
    /**
     * Unlike Runnable, may throw the checked ServerAccessException. Returns nothing.
     */
    void run() throws ServerAccessException;
}
