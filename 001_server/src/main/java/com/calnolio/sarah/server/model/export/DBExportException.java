/*
 * Checked exception for export failures: it is built from message data, with or without a cause,
 * or it wraps any exception and takes that exception's message data through
 * LNException.getMessageDataFrom.
 */
package com.calnolio.sarah.server.model.export;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.NotNull;

public class DBExportException extends LNCheckedException
{
    public DBExportException(@NotNull Data messageData)
    {
        super(messageData);
    }

    public DBExportException(@NotNull Data messageData, Throwable cause)
    {
        super(messageData, cause);
    }
    
    public DBExportException(Exception cause)
    {
        super(LNException.getMessageDataFrom(cause), cause);
    }
    
}
