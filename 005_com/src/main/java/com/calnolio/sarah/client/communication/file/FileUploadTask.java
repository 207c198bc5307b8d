/*
 * Uploads the local file named in the transmission context through the virtual socket and reports
 * a FileTaskResult. doInBackground first rejects oversized and missing files, then wraps the path
 * in a FileContainer whose stream factory opens a buffered input stream, and maps server errors to
 * result codes.
 */
package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.file.util.FileTaskResult;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;

import java.io.BufferedInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

class FileUploadTask extends FileTask<FileTaskResult, Void> {

    //File size in bytes (1 GB)
    private static final long MAX_FILE_SIZE = 1073741824;

    private static final int BUFFER_SIZE = 64 * 1024; //=65536 (bytes)

    FileUploadTask(FileTransmissionContext transmissionContext, Supplier<StatusListener> statusListenerSupplier) {
        super(transmissionContext, statusListenerSupplier);
    }

    @Override
    protected FileTaskResult doInBackground() {
        Path uploadFilepath = transmissionContext.getFile();

        // The size comes from the context, not from the disk, and is checked before existence;
        // database restore contexts have no size limit.
        if (isNotDatabaseRestore() && isFileTooBig()) {

            return FileTaskResult.FILE_IS_TO_BIG;
        }

        if (!Files.exists(uploadFilepath)) {

            return FileTaskResult.FILE_NOT_EXISTS;
        }

        try {

            StatusListener statusListener = getStatusListener();

            getSarahAccessBridge().getVirtualSocket().uploadFile(
                    new FileContainer(transmissionContext,
                            () -> new BufferedInputStream(Files.newInputStream(uploadFilepath), BUFFER_SIZE),
                            statusListener));

            // The supplier may yield null when no UI is present, so DONE is reported only when a
            // listener exists.
            if (statusListener != null) {
                statusListener.statusChanged(Status.DONE_NO_ERROR_STATUS);
            }

            return FileTaskResult.SUCCEED;
        } catch (ServerException e) {

            // A null error code does not match and falls through to SERVER_ACCESS_ERROR.
            if ("fileUploadNotAllowed".equals(e.getErrorCode())) {

                return withException(FileTaskResult.UPLOAD_NOT_ALLOWED, e);
            }

            return withException(FileTaskResult.SERVER_ACCESS_ERROR, e);
        }
    }

    /**
     * Strict greater-than against 2^30 bytes, so a file of exactly 1073741824 bytes still passes.
     */
    private boolean isFileTooBig() {

        return transmissionContext.getFileSize() > MAX_FILE_SIZE;
    }

    private boolean isNotDatabaseRestore() {

        return transmissionContext.getContextType() != FileContextType.LNDatabaseRestore;
    }

}
