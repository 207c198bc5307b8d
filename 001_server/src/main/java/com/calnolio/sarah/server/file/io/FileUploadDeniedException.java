/*
 * Signals a refused upload; it adds nothing to IllegalUserActionException and passes the
 * user-facing text, context name and context straight to it.
 */
package com.calnolio.sarah.server.file.io;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class FileUploadDeniedException extends IllegalUserActionException {

    public FileUploadDeniedException(@NotNull Data authorizationTypeText, String contextName, Object context) {
        super(authorizationTypeText, contextName, context);
    }
}
