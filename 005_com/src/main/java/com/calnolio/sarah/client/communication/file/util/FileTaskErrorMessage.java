/*
 * Mutable holder for a file task failure shown to the user: a title, message text, the causing
 * exception, the task result and a flag for showing the stack trace in a dialog.
 */
package com.calnolio.sarah.client.communication.file.util;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.NotNull;

public class FileTaskErrorMessage {

    private Data title;
    /**
     * Stays null until setMessage or updateMessageFromException fills it.
     */
    private Data message;
    private Exception exception;
    private FileTaskResult fileTaskResult;
    /**
     * False until setStackTraceForDialog is called.
     */
    private boolean stackTraceForDialog;

    /**
     * Error message, which represent a task error
     *
     * @param title     of message
     * @param exception thrown while program is processed
     */
    public FileTaskErrorMessage(@NotNull Data title, Exception exception) {
        this.title = title;
        this.exception = exception;
    }

    /**
     * The only constructor that sets fileTaskResult; the other leaves it null.
     */
    public FileTaskErrorMessage(@NotNull Data title,
                                Exception exception,
                                @NotNull FileTaskResult fileTaskResult) {
        this.title = title;
        this.exception = exception;
        this.fileTaskResult = fileTaskResult;
    }

    public Data getTitle() {
        return title;
    }

    public void setTitle(Data title) {
        this.title = title;
    }

    public Data getMessage() {
        return message;
    }

    public void setMessage(Data message) {
        this.message = message;
    }

    /**
     * Package-private; derives the message from the exception via LNException and leaves the
     * current message untouched when the exception is null.
     */
    void updateMessageFromException() {

        if (exception != null) {
            this.message = LNException.getMessageDataFrom(exception);
        }

    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Package-private, so only classes in this package can read the flag.
     */
    boolean isStackTraceForDialog() {
        return stackTraceForDialog;
    }

    public void setStackTraceForDialog(boolean stackTraceForDialog) {
        this.stackTraceForDialog = stackTraceForDialog;
    }

    public FileTaskResult getFileTaskResult() {
        return fileTaskResult;
    }
}
