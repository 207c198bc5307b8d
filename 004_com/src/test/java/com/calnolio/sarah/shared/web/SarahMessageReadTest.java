/*
 * Each test writes with the sending side's own code, either writeTo or createHTTPContent, and
 * reads the result back with the receiving side's reader. The results are compared with what was
 * sent. The Received stub stands in for the servlet request, so a request can be read with a
 * chosen content length.
 */
package com.calnolio.sarah.shared.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.lisa.web.shared.HTTPInputStream;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

/**
 * The receiving side reads what the other side sent: files that follow one another in a stream, a
 * request whose content went gzipped, and a response's objects, refusing a class outside those the filter allows.
 */
class SarahMessageReadTest
{
    /**
     * The declared length is the data's byte count, and the supplier hands out a fresh stream over
     * the same bytes each time it is called.
     */
    private static FileContainer file(String name, byte[] data)
    {
        return new FileContainer(new FileTransmissionContext(Path.of(name), data.length, "key-" + name,
            FileTransmissionType.Undefined), () -> new ByteArrayInputStream(data));
    }

    @Test
    void eachFileOfAStreamGetsOnlyItsOwnBytes() throws IOException
    {
        byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
        byte[] second = "the second file".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        file("a.txt", first).writeTo(out);
        // Both files go back to back into one buffer, so the second header starts right after the
        // first file's bytes.
        file("b.txt", second).writeTo(out);

        HTTPInputStream in = new HTTPInputStream(new ByteArrayInputStream(out.toByteArray()));
        // Reading the first file to its end must stop at its declared length, so the next readFrom
        // finds the second file's header.
        assertArrayEquals(first, FileContainer.readFrom(in).getInputStream().readAllBytes());
        FileContainer next = FileContainer.readFrom(in);
        assertEquals("b.txt", next.getFileName());
        assertArrayEquals(second, next.getInputStream().readAllBytes());
    }

    @Test
    void aCompressedRequestIsReadWithOrWithoutAKnownLength() throws IOException
    {
        CalnoLioClientRequest sent = new CalnoLioClientRequest("de", "de", "n", "nn", "d");
        // Ten thousand characters make a large body to send.
        sent.setObjectContent("x".repeat(10000));
        HTTPContent content = sent.createHTTPContent();
        assertEquals("application/calnolio-sarah-X", content.getHTTPContentType());

        // The same request is read once with its real length and once with -1, the length of a
        // chunked request.
        for (int length : new int[] { content.getHTTPContent().length, -1 })
        {
            CalnoLioClientRequest received = new CalnoLioClientRequest(new Received(content, length), "client") {};
            assertEquals(sent.getObjectContent(), received.getObjectContent(), "content length " + length);
        }
    }

    @Test
    void aResponseHoldsTheProjectsObjectsAndExceptionsButNoOtherClass() throws IOException
    {
        SarahResponse sent = new SarahResponse();
        sent.setObjectContent(List.of(new AccessRequest(AccessRequest.Type.SERVLET, 1, 2, null, false, "x")));
        // An object of the project's own classes inside a list is allowed through.
        assertInstanceOf(AccessRequest.class, ((List<?>) read(sent).getObjectContent()).get(0));
        SarahResponse error = new SarahResponse(new IllegalStateException("x"), "code", new SerializationException("y"));
        // The third constructor argument comes back as the error object, and it is a library
        // exception class.
        assertInstanceOf(SerializationException.class, read(error).getErrorObject());

        sent.setObjectContent(Pair.of("a", "b"));
        // A commons-lang Pair is not among the allowed classes, so reading the response fails with
        // an IOException.
        assertThrows(IOException.class, () -> read(sent));
    }

    /**
     * Renders the response and parses it again under the content type it was sent with.
     */
    private static SarahResponse read(SarahResponse sent) throws IOException
    {
        HTTPContent content = sent.createHTTPContent();
        return SarahResponse.createFromStream(new ByteArrayInputStream(content.getHTTPContent()), content.getHTTPContentType(), false);
    }

    /** A request as the servlet gets it; a chunked one has the content length -1. */
    private static final class Received implements HTTPRequestWrapper
    {
        private final HTTPContent content;
        /**
         * This value is reported as the request's length, even when it differs from the real byte
         * count.
         */
        private final int contentLength;

        Received(HTTPContent content, int contentLength)
        {
            this.content = content;
            this.contentLength = contentLength;
        }

        public String getRequestURI() { return "/"; }
        public Properties getURLProperties() { return new Properties(); }
        public String getHeader(String name) { return null; }
        public boolean isKeepAliveConnection() { return false; }
        public byte[] getContent() { return content.getHTTPContent(); }
        public String getContentType() { return content.getHTTPContentType(); }
        /**
         * Each call opens a new stream over the same bytes, so the content can be read more than
         * once.
         */
        public InputStream getInputStream() { return new ByteArrayInputStream(content.getHTTPContent()); }
        public boolean isContentType(String type) { return type.equals(content.getHTTPContentType()); }
        public String getTextContent() { return null; }
        /**
         * Returns the length given to the constructor, which can be -1.
         */
        public int getContentLength() { return contentLength; }
        public String getMethod() { return "POST"; }
        public String pathInfo() { return null; }
    }
}
