package com.calnolio.sarah.server.web;

import com.calnolio.http.client.Request;
import com.calnolio.lisa.web.shared.HTTPHeader;
import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves as a wrapper for HTTP bodies inside an HTTP servlet request.
 */
public class HttpServletRequestContentHandler implements HTTPMessageContentHandler
{
    /**
     * The wrapped HTTP servlet request.
     */
    private final HttpServletRequestWrapper wrapper;

    /**
     * Creates a content handler for the given request.
     *
     * @param wrapper the wrapped servlet request
     */
    public HttpServletRequestContentHandler( final HttpServletRequestWrapper wrapper )
    {
        this.wrapper = wrapper;
    }

    @Override
    public void fillHTTPHeader( final HTTPHeader header )
    {
        // getContentLength gives -1 when the length is unknown. It is clamped so the header never
        // carries a negative length.
        header.set( "Content-Length", String.valueOf( Math.max( wrapper.getContentLength(), 0 ) ) );
        header.set( "Content-Encoding", wrapper.getContentEncoding() );
    }

    public void fillRequestHeader( final Request request )
    {
        request.contentLength( Math.max( wrapper.getContentLength(), 0 ) );
        request.header( "Content-Encoding", wrapper.getContentEncoding() );
    }

    public byte[] getContent()
    {
        return wrapper.getContent();
    }

    public InputStream getContentStream() throws IOException
    {
        return wrapper.getInputStream();
    }

    @Override
    public void write( final OutputStream out ) throws IOException
    {
        // The whole body is written from the wrapper's buffered byte array, which reads the
        // request stream the first time it is used.
        out.write( getContent() );
    }

    public void close()
    {
        // nothing
    }

    public String logContent()
    {
        return "servlet request";
    }
}
