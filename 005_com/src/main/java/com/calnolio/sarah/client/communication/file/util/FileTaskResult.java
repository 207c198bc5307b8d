package com.calnolio.sarah.client.communication.file.util;

import java.io.IOException;
import java.util.Optional;

public enum FileTaskResult {

    EMPTY,
    SUCCEED,
    FILE_IS_TO_BIG,
    FILE_NOT_EXISTS,
    FILE_ALREADY_OPEN_ERROR,
    IO_ERROR,
    UPLOAD_NOT_ALLOWED,
    SERVER_ACCESS_ERROR;

    private Exception exception = null;

    public FileTaskResult withException(Exception e) {
        // Stores the exception on the shared constant itself and returns that same constant. The
        // exception stays there until the next withException call.
        this.exception = e;

        return this;
    }

    public Exception getException() {
        return exception;
    }

    public Optional<IOException> getIOExceptionIfExists() {
        Optional<IOException> ioExceptionOptional = Optional.empty();

        // A null or non-IO exception gives an empty Optional.
        if (exception instanceof IOException) {
            ioExceptionOptional = Optional.of((IOException) exception);
        }

        return ioExceptionOptional;
    }

}
