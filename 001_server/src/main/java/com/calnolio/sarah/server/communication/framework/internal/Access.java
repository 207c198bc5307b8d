package com.calnolio.sarah.server.communication.framework.internal;

import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;

import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Basic interface for accesses to various service implementations in the SARAH Communication Framework.
 */
public interface Access {

    /**
     * Initializes the access implementation.
     * This method can be used to lookup EJBs, load resources, prepare internal data structures,
     * or any other work to prepare the implementation for usage.
     *
     * @param session the session object
     */
    void init(Session session);

    /**
     * Destroys the access implementation.
     * This method can be used to free resources, clean internal data structures,
     * or any other work to prepare the implementation for removal from the JVM
     */
    void destroy();

    /**
     * Informs about the access method's transaction type.
     *
     * @param methodKey The key of the method.
     * @return The access type of that method, depending whether it writes to the database or
     * only performs read operations.
     */
    DatabaseAccessType getDBAccessTypeOf(int methodKey);

    /**
     * Executes an access request on this access service implementation.
     *
     * @param request The <code>AccessRequest</code> to be executed.
     * @param context The <code>RESTAccessContext</code> to be used.
     * @return A result object or null (in case of void methods).
     * @throws ServerAccessException if there is a problem executing the method on the access service or any ImdbException or
     *                               its subclasses occurs during execution of the method.
     */
    Object service(@NotNull AccessRequest request, @NotNull RESTAccessContext context) throws ServerAccessException, TimeoutException;

}
