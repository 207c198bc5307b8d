package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.sarah.shared.communication.framework.servlet.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.StreamedResponseServlet;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to a {@link StreamedResponseServlet} via a given {@link ResponseHandler}. The user has to include his
 * annotations to the object.
 */
public class StreamedResponseServletAccess implements Servlet
{
    /**
     * Not meant to be instantiated.
     */
    private StreamedResponseServletAccess()
    {
        // Static access point only. The constructor throws even when reached through reflection.
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * Provides access to a {@link StreamedResponseServlet} via a given {@link ResponseHandler}. The user has to include
     * his annotations to the object.
     *
     * @param servletClass
     *            is the requested servlet that provides a streamed data source.
     * @param responseHandler
     *            is a generator method that generates a SarahResponse out of the HttpResponse for the servlet.
     * @param <T>
     *            is the type of the requested servlet.
     * @return the requested servlet.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public static <T extends StreamedResponseServlet> T get(
        @NotNull Class<T> servletClass,
        @NotNull ResponseHandler responseHandler)
    {
        // Delegates to the general servlet lookup with the given response handler. The cast to T
        // is unchecked, so the returned object is trusted to match servletClass without a runtime
        // test.
        return (T)ServletAccess.getServlet(servletClass, responseHandler, null, true, null);
    }
}
