/*
 * IOException subtype that only wraps a cause and has no state of its own.
 */
package com.calnolio.sarah.client.communication.file.util;

import java.io.IOException;

public class FileTaskHandledException extends IOException {

    public FileTaskHandledException(Throwable throwable) {
        super(throwable);
    }
}
