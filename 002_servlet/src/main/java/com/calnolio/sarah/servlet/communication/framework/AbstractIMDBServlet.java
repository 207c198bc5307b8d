package com.calnolio.sarah.servlet.communication.framework;

import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.server.communication.framework.servlet.ServletManager;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.PublicAPI;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.NotFoundException;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An abstract superclass for in memory database servlets.
 */
public abstract class AbstractIMDBServlet implements ServerServlet {

    /**
     * Filled once by the constructor and only read afterwards. A later method with the same
     * MethodKey value replaces an earlier one.
     */
    private Map<Integer, DatabaseAccessFunction> functionsByKey = new HashMap<>();
    private Session session;

    public AbstractIMDBServlet() {
        // This runs in the superclass constructor, before subclass fields are initialized.
        // getClass() already returns the concrete subclass, so that subclass's interfaces are the
        // ones scanned.
        registerMethods();
    }

    @Override
    public final Object service(@NotNull AccessRequest request, @NotNull RESTAccessContext context) throws ServerAccessException {

        // An unknown key here raises IllegalStateException. getDBAccessTypeOf raises
        // IllegalArgumentException for the same case.
        DatabaseAccessFunction function = functionsByKey.get(request.getMethodKey());
        if (function == null) {
            throw new IllegalStateException("snh: unknown servlet method!");
        }

        Object returnObj;
        try {
            returnObj = function.call(request, context);
        } finally {
            String lockIdentifier = request.getLockIdentifier();
            boolean autoUnlockRequested = request.isAutoUnlockRequested();

            // Locks are released after the call, whether it returns normally or throws.
            if (lockIdentifier != null && autoUnlockRequested) {
                // The session must be a CalnoLioClientSession, or this cast throws. The servlet key
                // comes from the @Servlet value on LockServlet.
                LockServlet service = (LockServlet) ((CalnoLioClientSession) session)
                        .getServlet(LockServlet.class.getAnnotation(Servlet.class).value());
                service.deleteAllLocks(lockIdentifier);
            }
        }

        return returnObj;
    }

    @Override
    public DatabaseAccessType getDBAccessTypeOf(int methodKey) {
        DatabaseAccessFunction function = functionsByKey.get(methodKey);
        if (function == null) {
            throw new IllegalArgumentException("unknown method key: " + methodKey);
        }
        return function.getAccessType();
    }

    @Override
    public void init(Session session) {
        this.session = session;
    }

    @Override
    public void destroy() {
        // just null the reference to the session.
        this.session = null;
    }

    /**
     * Get the session
     *
     * @return the session
     */
    protected Session getSession() {
        return session;
    }

    /**
     * Get the name of the user that is currently logged on to the server
     *
     * @return the logged on user's name
     */
    protected String getUserName() {
        return getSession().getSessionUser().getName();
    }

    /**
     * Get the anonymous id of the session user.
     *
     * @return the anonymous user id
     */
    protected String getAnonymousUserId() {
        return getSession().getSessionUser().getAnonymousUser();
    }

    /**
     * Return true if the current service() call is supposed to be aborted. This must only be used when a service()
     * method is being executed.
     */
    protected boolean isPleaseAbort() {
        return ServletManager.isCurrentRequestAborted();
    }

    /**
     * Register all methods of the implemented servlet interfaces under their method keys.
     */
    @SuppressWarnings("unchecked")
    private void registerMethods() {

        // Only interfaces the concrete class declares directly are scanned, not those declared by
        // its superclasses.
        for (Class i : getClass().getInterfaces()) {
            if (i.isAnnotationPresent(Servlet.class)) {
                for (Method method : i.getMethods()) {
                    MethodKey key = method.getAnnotation(MethodKey.class);
                    // Every method of a @Servlet interface, including inherited ones, needs
                    // @MethodKey. With assertions off, a missing key fails with a
                    // NullPointerException at key.value().
                    assert key != null;

                    registerMethod(key, method.getAnnotation(PublicAPI.class), method);
                }
            }
        }
    }

    /**
     * Method that registers a new method
     *
     * @param key    contains the key under which the servlet API is found
     * @param method the reflection method that invokes the actual method
     */
    private void registerMethod(@NotNull MethodKey key, @Nullable PublicAPI api, @NotNull Method method) {
        DatabaseAccessFunction.InnerFunction function = (params, context) -> {
            try {
                // Only REST calls are checked against @PublicAPI. The api argument is null for
                // methods without that annotation.
                if (context.isRESTAccess()) { // Non-REST access must not be restricted to 'public' methods!
                    if (!context.isValidRESTAccess(api)) {
                        // A rejected REST call is reported to the caller as not found.
                        throw new NotFoundException("Illegal REST access!");
                    }
                }
                // JSON nodes in params are converted in place to the declared generic parameter
                // types. Parse failures arrive as IOException and are mapped below.
                context.transformJsonNodesInPlace(params, method.getGenericParameterTypes());
                return method.invoke(AbstractIMDBServlet.this, params);
            } catch (IllegalAccessException e) {
                throw new ServerAccessException((Data) TextBlock.valueOf("snh: Exception during resolving servlet method.\n "
                        + "Forgot to register servlet in ServletsProviderService or wrong database access type?"));
            } catch (InvocationTargetException e) {
                // ServerAccessException thrown by the servlet method is rethrown unchanged.
                // Anything else is wrapped.
                if (e.getTargetException() instanceof ServerAccessException) {
                    throw (ServerAccessException) e.getTargetException();
                }
                throw new ServerAccessException(e.getTargetException());
            } catch (IOException e) {
                throw new IllegalArgumentException(ObjectMapperUtil.createJsonParseExceptionMsg(e), e);
            }
        };

        functionsByKey.put(key.value(), new DatabaseAccessFunction(method, function));
    }
}
