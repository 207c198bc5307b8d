/*
 * Pairs a reflected servlet method with the function that invokes it, and records whether that
 * method reads or writes the in-memory database. The access type is fixed once, from the method's
 * annotations, when the object is built. A call takes the parameter array out of the request and
 * hands it, with the REST context, to the stored function.
 */
package com.calnolio.sarah.servlet.communication.framework;

import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

public class DatabaseAccessFunction {

    private InnerFunction innerFunction;
    private DatabaseAccessType accessType;
    private Method method;

    /**
     * Construction throws IllegalArgumentException when the method carries none of the six access
     * annotations, so every instance that exists has a non-null access type.
     */
    public DatabaseAccessFunction(Method method, InnerFunction innerFunction) {
        this.innerFunction = innerFunction;
        this.accessType = determineAccessType(method);
        this.method = method;
    }

    /**
     * Only the request's parameter array reaches the inner function; the rest of the request, such
     * as the method key or lock data, is not passed on.
     */
    public Object call(@NotNull AccessRequest request, @NotNull RESTAccessContext context) throws ServerAccessException {
        Object[] params = request.getParams();
        return innerFunction.apply(params, context);
    }

    public Method getMethod() {
        return method;
    }

    DatabaseAccessType getAccessType() {
        return accessType;
    }

    private DatabaseAccessType determineAccessType(Method method) {
        // Reading annotations are tested first, so a method marked both Read and Update is classed
        // as READ, not WRITE.
        if (method.isAnnotationPresent(Read.class)
                || method.isAnnotationPresent(ExecuteReading.class)) {
            return DatabaseAccessType.READ;
        }
        else if (method.isAnnotationPresent(Create.class)
                || method.isAnnotationPresent(Update.class)
                || method.isAnnotationPresent(Delete.class)
                || method.isAnnotationPresent(ExecuteWriting.class)) {
            return DatabaseAccessType.WRITE;
        }
        else {
            throw new IllegalArgumentException("SNH: Method has no IMDB access annotation: " + method);
        }
    }

    /**
     * Lets a lambda supply the actual invocation; any ServerAccessException it throws passes
     * straight out of call.
     */
    public interface InnerFunction {
        Object apply(Object[] objects, @NotNull RESTAccessContext context) throws ServerAccessException;
    }
}
