package com.calnolio.sarah.server.web;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.web.connection.JettyServlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;

import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.UTC;
import ln.base_util.EncodingUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Limited capabilities servlet to deliver transaction log files and shared files.
 */
public final class TransactionLogJettyServlet extends JettyServlet<FileRequest>
{
    /**
     * Specifies the URL path to be serviced by this servlet.
     */
    public static final String HIDDEN_TRANSACTION_FILE_URL_PATH = "sdsdsd23dsd3dwadf13";

    @Override
    protected FileRequest createAccessRequest( @NotNull final HttpRequest request,
        @NotNull final HTTPExecutionContext context )
    {
        return new FileRequest( request );
    }

    @Override
    protected HTTPResponse doExecuteRequest( final FileRequest request, final HTTPExecutionContext context )
    {
        // The URL is decoded before the share lookup. Share tokens are plain letters, so decoding
        // leaves them unchanged.
        String url = EncodingUtil.fromURLEncodedUTF8( request.getUrl() );

        if ( url.length() == 0 )
        {
            url = "/";
        }

        // Cut off query parameters, if present
        final int queryParamPos = url.indexOf( '?' );

        if ( queryParamPos != -1 )
        {
            url = url.substring( 0, queryParamPos );
        }

        // check first, if we have a shared file registered in the FileShareManager
        final HTTPResponse shareResponse =
            FileShareManager.getInstance().serveAndRemove( url, request.isEmptyBody(), request.isKeepAliveConnection() );

        // A non-null response means the token matched and the share has already been removed. Any
        // other path falls through to the log file lookup.
        if ( shareResponse != null )
        {
            // file share token has been used to go to the respective file
            return shareResponse;
        }

        return resolveResponse( request );
    }

    @Override
    protected HTTPResponse createAuthenticationExceptionResponse( final FileRequest request,
        final LNAuthenticateException exception )
    {
        return createDefaultErrorResponse( exception );
    }

    /**
     * Resolves the correct response to the given http request.
     *
     * @param request the http request
     * @return the http response to the given request
     */
    private HTTPResponse resolveResponse( final FileRequest request )
    {
        final String url = request.getUrl();
        final File logFile = findLogFile( request );

        if ( logFile == null )
        {
            return FileRequest.createNotFoundResponse( url );
        }
        else if ( logFile.length() == 0 )
        {
            // A zero-length file gets an empty response instead of its content.
            return FileRequest.createEmptyFileResponse( url );
        }
        else
        {
            final UTC ims = request.getIfModifiedSince();

            // A full response is sent unless the If-Modified-Since header is present and exactly
            // equals the file's last-modified time.
            if ( ims.isNIL() || !ims.equals( UTC.valueOf( logFile.lastModified() ) ) )
            {
                final HTTPResponse res = FileRequest.createFileResponse( logFile.getPath(), logFile,
                    request.isEmptyBody() );

                res.setKeepAliveConnection( request.isKeepAliveConnection() );
                return res;
            }
            else
            {
                final HTTPResponse res = notModifiedResponse( logFile );

                res.setKeepAliveConnection( request.isKeepAliveConnection() );
                return res;
            }
        }
    }

    /**
     * Returns the requested log file from the previously resolved log directory.
     *
     * @param request the http request
     *
     * @return the log file represented by the given url
     */
    private File findLogFile( final FileRequest request )
    {
        String url = request.getUrl();
        // This drops the constant's length plus one separator character, leaving the path relative
        // to the log directory. A URL shorter than that throws.
        url = url.substring( HIDDEN_TRANSACTION_FILE_URL_PATH.length() + 1 );

        final File requestedFile = new File( SarahPathes.getInstance().getTransactionLogDir(), url );

        // reject paths that leave the transaction log directory
        try
        {
            final File logDir = new File( SarahPathes.getInstance().getTransactionLogDir(), "" );

            // Canonical paths resolve ".." and symbolic links, so any request resolving outside
            // the log directory gets null and a not-found response.
            if ( !requestedFile.getCanonicalFile().toPath().startsWith( logDir.getCanonicalFile().toPath() ) )
            {
                return null;
            }
        }
        catch ( final IOException | InvalidPathException exception )
        {
            return null;
        }

        if ( requestedFile.exists() )
        {
            return requestedFile;
        }

        return null;
    }

    /**
     * Returns a http response indicating that the requested resource has not been modified.
     *
     * @param resource the resource that has not been modified
     * @return the http response
     */
    static HTTPResponse notModifiedResponse( final File resource )
    {
        // The 304 response has no body and only carries the file's last-modified time.
        final HTTPResponse out = new HTTPResponse( "304 Not Modified" );
        out.setLastModified( TimeUtil.legacyLongToUTC( resource.lastModified() ) );

        return out;
    }
}
