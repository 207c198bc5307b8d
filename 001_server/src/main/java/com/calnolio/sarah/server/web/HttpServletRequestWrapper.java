package com.calnolio.sarah.server.web;

import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.sarah.shared.web.HTTPRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import ln.base_io_old.IOService;
import ln.base_util.EncodingUtil;
import ln.base_util.TextFileUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Decorates a servlet request within.
 */
public final class HttpServletRequestWrapper implements HTTPRequestWrapper, AccessRequest
{
    /**
     * The servlet request.
     */
    private final HttpServletRequest servletRequest;

    /**
     * The URL properties, lazy loaded.
     */
    private Properties urlProperties;

    /**
     * The request content as a byte array.
     */
    private byte[] content = null;

    /**
     * Instantiates this request wrapper.
     *
     * @param servletRequest the servlet request
     */
    public HttpServletRequestWrapper( final HttpServletRequest servletRequest )
    {
        this.servletRequest = servletRequest;
    }

    /**
     * <p>Provides the properties extracted from the URL.</p>
     * <p>Note that, for the sake of consistency, the key is saved as given. It is up to the interpreting code to take
     * care of case sensitivity or capitalization.
     *
     * @return the URL properties
     */
    public Properties getURLProperties()
    {
        // The query string is parsed once and cached, so later calls return the same Properties
        // object.
        if ( urlProperties == null )
        {
            final String queryString = servletRequest.getQueryString();
            urlProperties = new Properties();
            fillProperties( queryString, urlProperties );
        }

        return urlProperties;
    }

    /**
     * <p>Fills up a properties map with the URL properties.</p>
     * <p>Note that, for the sake of consistency, the key is saved as given. It is up to the interpreting code to take
     * care of case sensitivity or capitalization.
     *
     * @param queryString the query string
     * @param props the properties to fill
     */
    public static void fillProperties( final String queryString, final Properties props )
    {
        // Properties cannot hold null values, so a key given without a value is stored with an
        // empty string.
        parseQuery( queryString, ( entry, value ) -> props.put( entry, value == null ? "" : value ) );
    }

    /**
     * <p>Fills up the property map of a server request with URL properties.</p>
     * <p>Note that, for the sake of consistency, the key is saved as given. It is up to the interpreting code to take
     * care of case sensitivity or capitalization.
     *
     * @param queryString the query string
     * @param props the queryProperties to be filled
     */
    public static void fillPropertyMap( final String queryString, final Map<String, List<CharSequence>> props )
    {
        // Repeated keys keep every value in order, and a key without a value adds a null element.
        // For example, "a=1&a=2&b" gives a=[1, 2] and b=[null].
        parseQuery( queryString, ( k, v ) -> {
            List<CharSequence> d = props.get( k );

            if ( d == null )
            {
                d = new ArrayList<CharSequence>();
                props.put( k, d );
            }

            d.add( v );
        } );
    }

    @Override
    public boolean isKeepAliveConnection()
    {
        final String ka = servletRequest.getHeader( "Connection" );
        // A missing Connection header counts as keep-alive. Only an explicit value other than
        // keep-alive turns it off.
        return ka == null || ka.equalsIgnoreCase( "keep-alive" );
    }

    @Override
    public String getRemoteHost()
    {
        return servletRequest.getRemoteHost();
    }

    @Override
    public int getRemotePort()
    {
        return servletRequest.getRemotePort();
    }

    @Override
    public String getRequestURI()
    {
        return servletRequest.getRequestURI();
    }

    @Override
    public String getRequestURIWithoutLeadingSlash()
    {
        final String uri = servletRequest.getRequestURI();
        // For example, "/logs/x" becomes "logs/x". A URI without a leading slash is returned as
        // is.
        return uri.startsWith( "/" ) ? uri.substring( 1 ) : uri;
    }

    @Override
    public int getContentLength()
    {
        return servletRequest.getContentLength();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return servletRequest.getInputStream();
    }

    @Override
    public String getHeader( final String key )
    {
        return servletRequest.getHeader( key );
    }

    @Override
    public boolean isContentType( final String contentType )
    {
        return Util.equals( servletRequest.getContentType(), contentType );
    }

    @Override
    public String getContentType()
    {
        return servletRequest.getContentType();
    }

    /**
     * Provides the body of this request as a byte array.
     *
     * @return the body of this request, may be an empty byte array
     */
    public @NotNull byte[] getContent()
    {
        // The body is read from the stream once and cached. Later calls return the same array, and
        // a read failure is rethrown unchecked.
        if ( content == null )
        {
            try
            {
                content = IOService.get().loadAndClose( servletRequest.getInputStream() );
            }
            catch ( final IOException exception )
            {
                throw new IllegalStateException( exception );
            }
        }

        return content;
    }

    @Override
    public String getTextContent()
    {
        final byte[] content = getContent();

        // The body is decoded as UTF-8 only when the content type declares that charset. Otherwise
        // it is decoded as Windows-1252.
        return hasUtf8Charset() ?
            EncodingUtil.fromByteArrayUTF8( content ) : TextFileUtil.fromByteArrayWindows1252( content );
    }

    @Override
    public String getContentEncoding()
    {
        return servletRequest.getHeader( "Content-Encoding" );
    }

    @Override
    public String getMethod()
    {
        return servletRequest.getMethod();
    }

    @Override
    public String pathInfo()
    {
        return servletRequest.getPathInfo();
    }

    @Override
    public byte getRequestType()
    {
        // The codes are GET 1, POST 2, HEAD 3 and CONNECT 4. Any other method, such as PUT,
        // throws.
        String type = servletRequest.getMethod();

        if ( "GET".equals( type ) )
        {
            return 1;
        }
        else if ( "POST".equals( type ) )
        {
            return 2;
        }
        else if ( "HEAD".equals( type ) )
        {
            return 3;
        }
        else if ( "CONNECT".equals( type ) )
        {
            return 4;
        }
        else
        {
            throw new IllegalArgumentException( "unknown http request type: " + type );
        }
    }

    @Override
    public boolean isSuppressHTTPMonitoring()
    {
        return false;
    }

    /**
     * Parses a query string and calls the callback.
     *
     * @param queryString the query string to parse
     * @param callback the callback that will be called once for every property found
     */
    private static void parseQuery( final String queryString, final PropertyCallback callback )
    {
        // A null or empty query string triggers no callback.
        if ( queryString == null || queryString.length() <= 0 )
        {
            return;
        }

        final String[] entries = queryString.split( "&" );

        for ( final String entry : entries )
        {
            // split drops trailing empty strings, so "a=" gives one part and is reported as a key
            // without a value. Entries such as "a=b=c", "=x" or an empty entry between "&&" are
            // skipped.
            final String[] parts = entry.split( "=" );

            String key = null;
            String value = null;

            if ( parts.length == 1 && parts[0].length() > 0 )
            {
                key = EncodingUtil.fromURLEncodedUTF8( parts[0] );
            }
            else if ( parts.length == 2 && parts[0].length() > 0 )
            {
                key = EncodingUtil.fromURLEncodedUTF8( parts[0] );
                value = EncodingUtil.fromURLEncodedUTF8( parts[1] );
            }

            if ( key != null )
            {
                callback.propertyFound( key, value );
            }
        }
    }

    /**
     * Indicates whether the content type declares the charset UTF-8, using a simple case-insensitive match.
     *
     * @return whether or not the charset is UTF-8
     */
    private boolean hasUtf8Charset()
    {
        final String contentType = servletRequest.getContentType();

        // The match ignores case, so "text/plain; Charset=utf-8" counts, but a quoted value such
        // as charset="UTF-8" does not.
        return contentType != null && contentType.toLowerCase().contains( "charset=UTF-8".toLowerCase() );
    }

    /**
     * Allows for a lambda call for the property parsing methods.
     */
    @FunctionalInterface
    private interface PropertyCallback
    {
        void propertyFound( final String key, final CharSequence value );
    }
}
