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
        // getContentLength gives -1 when the length is unknown. The length of the buffered body
        // is used then, so the header matches what write sends.
        header.set( "Content-Length", String.valueOf( wrapper.getContentLength() >= 0 ? wrapper.getContentLength() : getContent().length ) );
        header.set( "Content-Encoding", wrapper.getContentEncoding() );
    }

    public void fillRequestHeader( final Request request )
    {
        // An unknown length (-1) is left unset, so the body is streamed without a length.
        if ( wrapper.getContentLength() >= 0 )
        {
            request.contentLength( wrapper.getContentLength() );
        }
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
