package com.calnolio.sarah.shared.web;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.EncodingUtil;

/**
 * Simple data class to hold content together with its content type.
 */
public class HTTPContent implements Serializable {
    private final byte[] content;
    private final String contentType;

    /**
     * Create an instance with content type &quot;text/html&quot;. This is just a shortcut method; the only reason why
     * this method should be preferred over the standard constructor is if content should be implicitly converted from
     * String, rather than byte[].
     * @param textContent a string to be written as UTF-8 bytes
     * @return the HTTP content to send
     */
    public static HTTPContent createTextHTMLContent(String textContent) {
        return new HTTPContent(EncodingUtil.toByteArrayUTF8(textContent),"text/html");
    }

    /**
     * Create an instance with content type &quot;text/plain&quot;. This is just a shortcut method; the only reason why
     * this method should be preferred over the standard constructor is if content should be implicitly converted from
     * String, rather than byte[].
     * @param textContent a string to be written as UTF-8 bytes
     * @return the HTTP content to send
     */
    public static HTTPContent createTextPlainContent(String textContent) {
        return new HTTPContent(EncodingUtil.toByteArrayUTF8(textContent), "text/plain");
    }

    static HTTPContent decodeIfCompressed(byte[] content, String contentType) {
        // Only the compressed "-X" type is gunzipped, matched ignoring case; null content passes
        // through as null. contentType must not be null here.
        if(content != null && contentType.equalsIgnoreCase("application/calnolio-sarah-X")) {
            content = FileSupport.gUnzip(content);
        }
        return new HTTPContent(content,contentType);
    }

    public static HTTPContent readSarahContent(HTTPRequestWrapper conn) throws IOException {
        byte[] content;
        // The compressed type is gunzipped whatever the stated length, including an unknown length of -1.
        if(conn.isContentType("application/calnolio-sarah-X")) {
            content = FileSupport.gUnzip(conn.getInputStream());
        } else {
            content = IOService.get().loadAndClose(conn.getInputStream());
        }
        return new HTTPContent(content,conn.getContentType());
    }

    /**
     * Creates a new HTTP Content holder
     * @param content content to deliver (a copy of the array will be stored in the object)
     * @param contentType content type to deliver
     */
    public HTTPContent(byte[] content, String contentType) {
        // Copying keeps later changes to the caller's array out of this object; null stays null.
        this.content = (content==null)?null:Arrays.copyOf(content,content.length);
        this.contentType = contentType;
    }

    /**
     * Returns the content type
     * @return the internal content type
     */
    public String getHTTPContentType() {
        return contentType;
    }

    /**
     * Returns the content as raw byte array
     * @return the internal byte array
     */
    public byte[] getHTTPContent() {
        // Not copied: writes to the returned array change this content.
        return content;
    }

    /**
     * Check whether this message content is sarah content
     * @return true if this is Sarah data
     */
    public boolean isSarahContent() {
        // Exact, case-sensitive match on both the compressed and plain type, unlike
        // decodeIfCompressed; contentType must not be null.
        return contentType.equals("application/calnolio-sarah-X") || contentType.equals("application/calnolio-sarah");
    }
}
