/*
 * Downloads the file behind the context's file key through the virtual socket into the context's
 * local path and reports a FileTaskResult. Call setResume before the task runs; doInBackground
 * opens the target, streams into it and closes it.
 */
package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.client.communication.file.util.FileTaskResult;
import com.calnolio.sarah.shared.web.FileTransmissionContext;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

class FileDownloadTask extends FileTask<FileTaskResult, Void> {

    /**
     * Passed unchanged to the download call; false unless setResume ran first.
     */
    private boolean resume;

    FileDownloadTask(FileTransmissionContext context, Supplier<StatusListener> statusListenerSupplier) {
        super(context, statusListenerSupplier);
    }

    @Override
    protected FileTaskResult doInBackground() {
        // Closing the buffered stream flushes its last bytes; an IOException from that close also
        // ends in IO_ERROR, even after a finished download.
        try (OutputStream outputStream = openOutputStream(transmissionContext.getFile())) {

            getSarahAccessBridge().getVirtualSocket().download(outputStream,
                    transmissionContext.getFileKey(), getStatusListener(), resume);

            return FileTaskResult.SUCCEED;
        } catch (FileAlreadyOpenException fileAlreadyOpenException) {

            // Caught before IOException because the wrapper subclasses it, and this path is not
            // logged.
            return withException(FileTaskResult.FILE_ALREADY_OPEN_ERROR, fileAlreadyOpenException);
        } catch (IOException ioException) {

            Logger.fatal((Data) Text.valueOf("Could not execute download job by virtual socket"), ioException);

            return withException(FileTaskResult.IO_ERROR, ioException);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    FileDownloadTask setResume(boolean resume) {
        this.resume = resume;

        return this;
    }

    private OutputStream openOutputStream(@NotNull Path targetFilepath) throws FileAlreadyOpenException {

        try {

            return new BufferedOutputStream(Files.newOutputStream(targetFilepath));
        } catch (IOException e) {

            // Every failure to open the target, whatever its cause, becomes
            // FILE_ALREADY_OPEN_ERROR.
            throw new FileAlreadyOpenException(e);
        }
    }

    private static class FileAlreadyOpenException extends IOException {

        private FileAlreadyOpenException(Throwable throwable) {
            super(throwable);
        }

    }

}
