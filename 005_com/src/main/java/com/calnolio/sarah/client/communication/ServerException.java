/*
 * Checked server error that can carry an error code, an error object and a logging flag. Only the
 * four-argument constructor sets these; the others leave the code and object null and logging
 * enabled. DefaultSarahConnectionController.shouldRetry reads the code and object to detect
 * session-invalidating errors, and isLoggingSuppressed returns the inverse of the flag.
 */
package com.calnolio.sarah.client.communication;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;
import ln.base_log.LoggingSuppressible;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerException extends LNCheckedException implements LoggingSuppressible
{
    private String errorCode = null;
    private Object errorObject = null;
    private boolean loggingEnabled = true;

    public ServerException(@NotNull Data data)
    {
        super(data);
    }

    public ServerException(@NotNull Data data, @NotNull Exception cause)
    {
        super(data, cause);
    }

    /**
     * The message data is taken from the cause itself.
     */
    public ServerException(Exception cause)
    {
        super(LNException.getMessageDataFrom(cause), cause);
    }

    public ServerException(@NotNull Data data, String errorCode, Object errorObject, boolean loggingEnabled)
    {
        super(data);
        this.errorCode = errorCode;
        this.errorObject = errorObject;
        this.loggingEnabled = loggingEnabled;
    }

    @Nullable
    public String getErrorCode()
    {
        return errorCode;
    }

    public Object getErrorObject()
    {
        return errorObject;
    }

    @Override
    public boolean isLoggingSuppressed()
    {
        return !loggingEnabled;
    }
}
