package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.shared.HTTPInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for transferring files in clients. Can be generated both for sending and receiving a file.
 */
public class FileContainer {

    private FileTransmissionContext transmissionContext;
    private final FileStreamSupplier streamSupplier;

    @Nullable
    private TransferCompletedCallback transferCompletedCallback;

    @Nullable
    private StatusListener statusListener;

    /**
     * Construct a FileContainer to be used for transfer to/from a webserver
     *
     * @param key      used for identifying the file container in a batch of files, see also {@link FileTransmissionContext}.
     * @param fileName the file name
     * @param fileSize the file size in bytes
     * @param supplier a method providing the file's data to be included in HTTP transfers
     * @param callback a callback that is called after the file data has been written
     * @param listener a listener for progress updates, may be null
     */
    public FileContainer(@NotNull final String key, final @NotNull String fileName, final long fileSize, final FileStreamSupplier supplier, final @Nullable TransferCompletedCallback callback, final @Nullable StatusListener listener) {
        // The file name passes through FileSupport.enhanceFileName before it becomes a Path. The
        // callback is set after delegating, because the delegated constructor has no callback
        // parameter.
        this(new FileTransmissionContext(Path.of(FileSupport.enhanceFileName(fileName)), fileSize, key), supplier, listener);
        this.transferCompletedCallback = callback;
    }

    /**
     * Construct a FileContainer to be used for transfer to/from a webserver
     *
     * @param context  the file's FileTransmissionContext
     * @param supplier a method providing the file's data to be included in HTTP transfers
     */
    public FileContainer(@NotNull final FileTransmissionContext context, final FileStreamSupplier supplier) {
        this(context, supplier, null);
    }

    /**
     * Construct a FileContainer to be used for transfer to/from a webserver
     *
     * @param context  the file's FileTransmissionContext
     * @param supplier a method providing the file's data to be included in HTTP transfers
     * @param listener a listener for progress updates, may be null
     */
    public FileContainer(@NotNull final FileTransmissionContext context, final FileStreamSupplier supplier, final @Nullable StatusListener listener) {
        this.transmissionContext = context;
        this.streamSupplier = supplier;
        this.statusListener = listener;
    }

    public String getKey() {
        return transmissionContext.getFileKey();
    }

    public String getFileName() {
        return transmissionContext.getFileName();
    }

    public long getFileSize() {
        return transmissionContext.getFileSize();
    }

    void writeTo(final OutputStream target) throws IOException {
        // The header precedes the file bytes. readFrom expects the header lines before the data it
        // limits to the file size.
        target.write(transmissionContext.encodeHeader());
        // The supplier's stream is closed even if copying fails.
        try (InputStream in = streamSupplier.get()) {
            IOService.get().copyStreams(in, target, true, false, new FileProgressListener(FileProgressListener.ProcessType.UPLOAD, transmissionContext.getFileSize(), statusListener));
        }
        // The DONE status and the completion callback run only after a copy that completed without
        // exception.
        if (statusListener != null) {
            statusListener.statusChanged(Status.DONE_NO_ERROR_STATUS);
        }
        if (transferCompletedCallback != null) {
            transferCompletedCallback.transferCompleted();
        }
    }

    @NotNull
    public InputStream getInputStream() throws IOException {
        // Each call asks the supplier again. For containers built by readFrom, this always returns
        // the same limited stream, so its data can be consumed only once.
        return streamSupplier.get();
    }

    public FileTransmissionContext getFileTransmissionContext() {
        return transmissionContext;
    }

    @NotNull
    static FileContainer readFrom(final HTTPInputStream source) throws IOException {
        // Header lines are read in this order: key, name, size, transmission type, then context
        // type. An unknown type string is logged and Undefined is kept. A non-numeric size throws
        // NumberFormatException.
        final String key = source.readLine();
        final String fileName = source.readLine();
        final String fileSize = source.readLine();
        FileTransmissionType transmitType = FileTransmissionType.Undefined;
        String typeString = source.readLine();
        try {
            transmitType = FileTransmissionType.valueOf(typeString);
        } catch (IllegalArgumentException ex) {
            Logger.warning((Data) Text.valueOf("Couldn't create FileTransmissionType by string \"" + typeString + "\" found in http stream"));
        }
        final FileTransmissionContext fileContext =
                new FileTransmissionContext(Path.of(fileName), Long.parseLong(fileSize), key, transmitType);

        // Reading file data through this wrapper stops after fileSize bytes. Creating it reads
        // nothing, so the context type line below is still read from the source first.
        SizeLimitedInputStream limitedStream = new SizeLimitedInputStream(source, fileContext.getFileSize());

        String contextTypeName = source.readLine();
        fileContext.restoreContextType(contextTypeName);

        return new FileContainer(fileContext, () -> limitedStream);
    }

    long getTransferLength() {
        // FileHTTPContent adds this value to the message length for Content-Length.
        return transmissionContext.getTransferSize();
    }

    public interface TransferCompletedCallback {

        void transferCompleted();
    }

    public interface FileStreamSupplier {
        InputStream get() throws IOException;
    }

    /**
     * Reads at most the given number of bytes from the underlying stream.
     */
    private static class SizeLimitedInputStream extends InputStream {

        private final InputStream delegate;
        private long remainingBytes;

        private SizeLimitedInputStream(InputStream delegate, long remainingBytes) {
            this.delegate = delegate;
            this.remainingBytes = remainingBytes;
        }

        @Override
        public int read() throws IOException {
            // Once the limit is used up, -1 is returned without touching the delegate.
            if (remainingBytes <= 0) {
                return -1;
            }
            remainingBytes--;
            return delegate.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remainingBytes <= 0) {
                return -1;
            }

            int read = delegate.read(b, off, (int) Math.min(len, remainingBytes));
            remainingBytes -= read;
            return read;
        }

        @Override
        public int read(byte[] b) throws IOException {
            if (remainingBytes <= 0) {
                return -1;
            }

            int read = delegate.read(b, 0, (int) Math.min(b.length, remainingBytes));
            remainingBytes -= read;
            return read;
        }

        @Override
        public long skip(long n) throws IOException {
            // Skipped bytes count against the limit.
            long result = delegate.skip(n);
            remainingBytes -= result;
            return result;
        }

        @Override
        public int available() throws IOException {
            return delegate.available();
        }

        @Override
        public void close() throws IOException {
            // Closing also closes the underlying source stream.
            delegate.close();
        }

        @Override
        public void mark(int readlimit) {
            delegate.mark(readlimit);
        }

        @Override
        public void reset() throws IOException {
            delegate.reset();
        }

        @Override
        public boolean markSupported() {
            return delegate.markSupported();
        }
    }
}
