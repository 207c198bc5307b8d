/*
 * Sends a serialized message followed by one file, in this order: the HTTPContent byte array, the
 * file's encoded transmission header, then the file data. openStream chains these three parts into
 * one pull stream. writeContent pushes the same sequence to an output stream. getContentLength
 * gives the total that FileContentHandler puts in the Content-Length header.
 */
package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;

import org.jetbrains.annotations.NotNull;

public class FileHTTPContent extends HTTPContent implements StreamedContent {

    private final FileContainer fileContainer;

    /**
     * @param fileContainer the file to be transferred after the content
     * @param contentData   the raw binary content
     * @param description   the description of the content
     */
    FileHTTPContent(FileContainer fileContainer, byte[] contentData, String description) {
        super(contentData, description);
        this.fileContainer = fileContainer;
    }

    @NotNull
    InputStream openStream() throws IOException {
        // The file data stream is opened from the container's supplier on every call, and the
        // header is encoded again each time.
        return new SequenceInputStream(enumerate(new ByteArrayInputStream(getHTTPContent()),
                new ByteArrayInputStream(fileContainer.getFileTransmissionContext().encodeHeader()),
                fileContainer.getInputStream()));
    }

    void writeContent(final OutputStream ostream) throws IOException {
        ostream.write(getHTTPContent());
        // writeTo writes the header, copies the file data with upload progress, then reports DONE
        // status and runs the completion callback, so these fire only after the whole body has
        // been written.
        fileContainer.writeTo(ostream);
    }

    @Override
    public HTTPMessageContentHandler createContentHandler() {
        return new FileContentHandler(this);
    }

    public long getContentLength() {
        return fileContainer.getTransferLength() + getHTTPContent().length;
    }

    @NotNull
    private Enumeration<InputStream> enumerate(@NotNull final InputStream... streams) {
        return new Enumeration<>() {

            private int index = 0;

            @Override
            public boolean hasMoreElements() {
                return index < streams.length;
            }

            @Override
            public InputStream nextElement() {
                return streams[index++];
            }
        };
    }
}
