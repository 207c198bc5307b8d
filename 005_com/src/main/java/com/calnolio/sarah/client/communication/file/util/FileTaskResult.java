package com.calnolio.sarah.client.communication.file.util;

/**
 * The outcome of a file task. The constants are shared by all tasks, so the exception of a failure
 * stays with its task (FileTask.getExecutionException).
 */
public enum FileTaskResult {

    EMPTY,
    SUCCEED,
    FILE_IS_TO_BIG,
    FILE_NOT_EXISTS,
    FILE_ALREADY_OPEN_ERROR,
    IO_ERROR,
    UPLOAD_NOT_ALLOWED,
    SERVER_ACCESS_ERROR;

}
