/*
 * Checked exception for server access failures that can carry an optional error code, an arbitrary
 * error object and a target exception, exposed through the three owner interfaces it implements.
 * Constructors taking a Data memo set the message directly, while those taking an exception derive
 * it from the cause. getDetails takes its text from the error object first, then from a detailed
 * target exception, and otherwise yields an empty string.
 */
package com.calnolio.sarah.shared.communication.framework;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;
import ln.base_lang.ErrorCodeOwner;
import ln.base_util.TargetExceptionOwner;
import ln.source.api.DetailedException;

import org.jetbrains.annotations.NotNull;

/**
 * Base object for all Exceptions to be thrown.
 */
public class ServerAccessException extends LNCheckedException
        implements TargetExceptionOwner, ErrorCodeOwner, DetailedException {
    private final Throwable targetException;
    private final String errorCode;
    private final Object errorObject;

    public ServerAccessException(@NotNull Data memo) {
        super(memo);
        targetException = null;
        errorObject = null;
        errorCode = null;
    }

    public ServerAccessException(@NotNull Data memo, String errorCode, Object errorObject) {
        super(memo);

        // An empty code is stored as null, so "" and null both leave getErrorCode returning null,
        // while a code such as "E1" is kept as given.
        this.errorCode = (errorCode == null || errorCode.length() != 0) ? errorCode : null;
        this.errorObject = errorObject;
        targetException = null;
    }

    public ServerAccessException(Exception e) {
        super(LNException.getMessageDataFrom(e), e);
        errorCode = null;
        errorObject = null;
        targetException = e;
    }

    public ServerAccessException(Throwable e, String errorCode, Object errorObject) {
        super(LNException.getMessageDataFrom(e), e);
        this.errorCode = (errorCode == null || errorCode.length() != 0) ? errorCode : null;
        this.errorObject = errorObject;
        // The cause reaches only the superclass here, so getTargetException returns null and
        // getDetails never consults this cause.
        targetException = null;
    }

    public ServerAccessException(Throwable e) {
        super(e);
        targetException = e;
        errorObject = null;
        errorCode = null;
    }

    @Override
    public Throwable getTargetException() {
        return targetException;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public Object getErrorObject() {
        return errorObject;
    }

    @Override
    public String getDetails() {
        // A String error object wins: with errorObject "disk full" the details are "disk full"
        // whatever the target exception provides.
        if (errorObject instanceof String) {
            return ((String) errorObject);
        }

        // details are taken from the target exception if it provides them
        if (targetException instanceof DetailedException) {
            return ((DetailedException) targetException).getDetails();
        }

        return "";
    }
}
