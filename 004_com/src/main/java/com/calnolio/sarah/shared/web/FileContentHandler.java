/*
 * Adapts a FileHTTPContent to the HTTP content-handler interface for outgoing file transfers. Both
 * header methods mark the message with a fileTransfer flag and a Content-Length taken from the
 * content. The body is then either pushed by write or pulled through getContentStream. getContent
 * always throws, so callers must use one of the two streaming paths.
 */
package com.calnolio.sarah.shared.web;

import com.calnolio.http.client.Request;
import com.calnolio.lisa.web.shared.HTTPHeader;
import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content handler for transferring files; it is only used for writing
 */
public class FileContentHandler implements HTTPMessageContentHandler {

    private final FileHTTPContent content;

    FileContentHandler(FileHTTPContent content) {
        this.content = content;
    }

    @Override
    public void fillHTTPHeader(final HTTPHeader header) {
        header.set("fileTransfer", "true");
        // The length covers the message bytes plus the file's transfer length, as summed by
        // getContentLength.
        header.set("Content-Length", Long.toString(content.getContentLength()));
    }

    @Override
    public void fillRequestHeader(Request header) {
        header.header("fileTransfer", "true");
        header.contentLength(content.getContentLength());
    }

    @Override
    public byte[] getContent() {
        throw new UnsupportedOperationException("file content handler is only for writing!");
    }

    @Override
    public InputStream getContentStream() throws IOException {
        return content.openStream();
    }

    @Override
    public void write(OutputStream ostream) throws IOException {
        content.writeContent(ostream);
    }

    /**
     * The handler holds no stream of its own; any stream from getContentStream is left to the
     * caller to close.
     */
    @Override
    public void close() {
        //not needed
    }

    @Override
    public String logContent() {
        return "file content";
    }
}
