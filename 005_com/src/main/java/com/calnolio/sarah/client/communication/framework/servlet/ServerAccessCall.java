package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.concurrent.Callable;

/**
 * Like a {@link Callable}, but with the return value being declared and the Exception is limited to
 * {@link ServerAccessException}.
 */
@FunctionalInterface
public interface ServerAccessCall<T> extends Callable<T>
{
    /**
     * Narrowing Callable's throws clause lets callers catch only ServerAccessException while still
     * passing this where a Callable is expected.
     */
    @Override
    T call() throws ServerAccessException;
}
