package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.http.client.ClientException;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.VirtualSocket;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.SarahResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ln.base_log.Logger;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client access point to the servlets of the server. Each servlet interface is served by a proxy: a call of one of
 * its methods becomes an {@link AccessRequest} keyed by the interface's {@link Servlet} and the method's
 * {@link MethodKey} annotation, which the virtual socket sends to the server and whose answer it returns.
 */
public class ServletAccess
{
    /**
     * Not meant to be instantiated.
     */
    private ServletAccess()
    {
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * @return a proxy of the given servlet interface that executes its calls on the server.
     */
    @NotNull
    public static <T> T get(@NotNull Class<T> servletClass)
    {
        return servletClass.cast(getServlet(servletClass, null, null, false, null));
    }

    /**
     * @return a proxy whose calls are keyed by the given lock; with autoUnlock the server releases the lock's objects
     *         once a call has been executed.
     */
    @NotNull
    public static <T> T get(@NotNull Class<T> servletClass, @Nullable Lock lock, boolean autoUnlock)
    {
        return servletClass.cast(getServlet(servletClass, null, lock, autoUnlock, null));
    }

    /**
     * @return a proxy whose calls can be aborted through the given controller.
     */
    @NotNull
    public static <T> T get(@NotNull Class<T> servletClass, @NotNull ServletRequestAbortController abortController)
    {
        return servletClass.cast(getServlet(servletClass, null, null, false, abortController));
    }

    /**
     * Creates the proxy for a servlet interface. The calls of a proxy with a response handler (a streamed servlet) go
     * over HTTP; the handler makes the answer of the HTTP response ({@link #executeStreamed}).
     */
    @NotNull
    static Object getServlet(@NotNull Class<?> servletClass, @Nullable ResponseHandler responseHandler, @Nullable Lock lock,
        boolean autoUnlock, @Nullable ServletRequestAbortController abortController)
    {
        if (!servletClass.isInterface())
        {
            throw new IllegalArgumentException("snh: not a servlet interface: " + servletClass);
        }
        ServletInvocationHandler handler = new ServletInvocationHandler(servletClass, responseHandler, lock, autoUnlock, abortController);
        return Proxy.newProxyInstance(servletClass.getClassLoader(), new Class<?>[] { servletClass }, handler);
    }

    /**
     * Asks the server to abort the requests registered with the given controller.
     */
    static void abortRequests(@NotNull ServletRequestAbortController controller, @NotNull TransactionCancelCause cause)
    {
        Set<UUID> requestIDs = new HashSet<>(controller.getRequestIDs());
        if (requestIDs.isEmpty())
        {
            return;
        }
        try
        {
            get(GeneralSessionPlainServlet.class).executeAbortServletRequest(requestIDs, cause);
        }
        catch (ServerAccessException e)
        {
            Logger.fatal(e);
        }
    }

    /**
     * @return the class key of the servlet interface, taken from the interface or the one declaring the method.
     */
    private static int getClassKey(@NotNull Class<?> servletClass, @NotNull Method method)
    {
        Servlet servlet = servletClass.getAnnotation(Servlet.class);
        if (servlet == null)
        {
            servlet = method.getDeclaringClass().getAnnotation(Servlet.class);
        }
        if (servlet == null)
        {
            throw new IllegalArgumentException("snh: annotation '@Servlet' is not present for: " + servletClass);
        }
        return servlet.value();
    }

    /**
     * Posts the request with the session to the server, whose answer the response handler makes of the HTTP response.
     *
     * @return the file that follows the answer, else the answer's object.
     */
    @Nullable
    private static Object executeStreamed(@NotNull AccessRequest request, @NotNull ResponseHandler responseHandler)
        throws ServerAccessException
    {
        VirtualSocket socket = getAccessBridge().getVirtualSocket();
        CalnoLioClientRequest clientRequest = new CalnoLioClientRequest(null, null, null, null, null);
        clientRequest.setSessionID(socket.getSessionID());
        clientRequest.setObjectContent(request);
        try
        {
            SarahResponse response = responseHandler.handleHTTPResponse(
                clientRequest.createRequest(socket.getHttpHost().getURL(), null).sendAndWait(), getAccessBridge().getConnectionController());
            return response.getFileContainer() != null ? response.getFileContainer() : response.getObjectContent();
        }
        catch (ClientException | ServerException e)
        {
            throw new ServerAccessException(e);
        }
    }

    private static SarahAccessBridge getAccessBridge()
    {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private static final class ServletInvocationHandler implements InvocationHandler
    {
        private final Class<?> servletClass;
        @Nullable
        private final ResponseHandler responseHandler;
        @Nullable
        private final Lock lock;
        private final boolean autoUnlock;
        @Nullable
        private final ServletRequestAbortController abortController;

        private ServletInvocationHandler(Class<?> servletClass, @Nullable ResponseHandler responseHandler, @Nullable Lock lock,
            boolean autoUnlock, @Nullable ServletRequestAbortController abortController)
        {
            this.servletClass = servletClass;
            this.responseHandler = responseHandler;
            this.lock = lock;
            this.autoUnlock = autoUnlock;
            this.abortController = abortController;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            if (method.getDeclaringClass() == Object.class)
            {
                switch (method.getName())
                {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "ServletAccess[" + servletClass.getName() + "]";
                }
            }

            MethodKey methodKey = method.getAnnotation(MethodKey.class);
            if (methodKey == null)
            {
                throw new IllegalArgumentException("snh: annotation '@MethodKey' is not present for: " + method);
            }

            Object[] parameters = args == null ? new Object[0] : args;
            AccessRequest request = new AccessRequest(AccessRequest.Type.SERVLET, getClassKey(servletClass, method),
                methodKey.value(), lock == null ? null : lock.getLockIdentifier(), autoUnlock, parameters);

            if (abortController != null)
            {
                abortController.registerRequest(request);
            }

            try
            {
                Object result = responseHandler != null ? executeStreamed(request, responseHandler)
                    : getAccessBridge().getVirtualSocket().executeAccessRequest(request);
                if (result == null && method.getReturnType().isPrimitive() && method.getReturnType() != Void.TYPE)
                {
                    throw new ServerAccessException(new IllegalStateException("snh: no result for " + method));
                }
                return result;
            }
            catch (ServerAccessException e)
            {
                if (abortController != null)
                {
                    // a schedulable request that was cancelled may be stored for a later execution
                    DelayedExecutionHandler.handleScheduledFailure(parameters, method, request, abortController.getUIContext(), e);
                }
                throw e;
            }
        }
    }
}
