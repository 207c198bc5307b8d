/*
 * Routes client access requests to data model generator methods found by reflection. At
 * construction it scans the runtime class and the interfaces reachable from it. For each type
 * annotated with @Generator, every public method is keyed by the Generator value and its MethodKey
 * value. service looks up the key from the request and invokes the method on this instance. init
 * and destroy attach and clear the session that listener naming and notification lookup depend on.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.servlet.communication.framework.DatabaseAccessFunction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.datamodel.DataModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This class is the abstract implementation, that allows to
 * register all methods of the interfaces annotated with {@link Generator}
 * as data model generators at the imdb.
 */
public abstract class AbstractIMDBGenerator<T extends DataModel> implements ImdbAccessDataModelGenerator<T>
{
    /**
     * This is the map keeping all registered generator methods in.
     */
    private final Map<GeneratorKey, DatabaseAccessFunction> functionsByKey = new HashMap<>();
    /**
     * Set by init and cleared by destroy; it is only read through synchronized methods or
     * getModelListenerName.
     */
    private Session session;

    protected AbstractIMDBGenerator() {
        // Runs from the constructor, so the lookup map is complete before service can be called;
        // functionsByKey is already initialized because field initializers run before the
        // constructor body.
        registerGeneratorMethods();
    }

    @NotNull
    public String getModelListenerName() {
        // Requires init to have run and destroy not yet, since session is dereferenced.
        return "session " + session.getSessionUser().getAnonymousUser();
    }

    /**
     * Dispatches the request to the registered generator method
     * matching its class key and method key.
     */
    public final Object service(
            @NotNull AccessRequest request,
            @NotNull RESTAccessContext restAccessContext
    ) throws ServerAccessException {
        DatabaseAccessFunction genAccessFunction = functionsByKey.get(
                new GeneratorKey(request.getClassKey(), request.getMethodKey())
        );
        // An unregistered class or method key pair is a programming error, so it fails with an
        // unchecked exception rather than a ServerAccessException.
        if (genAccessFunction == null)
            throw new IllegalStateException("snh: register generator method first!");
        return genAccessFunction.call(request, restAccessContext);
    }

    @Override
    public synchronized void init(Session session) {
        this.session = session;
    }

    @Override
    public synchronized void destroy() {
        session = null;
    }

    protected synchronized Session getSession() {
        return session;
    }

    protected NotificationHandler getNotificationHandler() {
        // Requires the session passed to init to be a DatabaseUserSession; the handler is chosen
        // by that session's model key.
        return NotificationHandler.getInstance(((DatabaseUserSession) getSession()).getModelKey());
    }

    private void registerGeneratorMethods() {
        // Walks a tree rooted at the runtime class whose children are each type's directly
        // declared interfaces, so superclasses are not visited as nodes themselves.
        Iterator<Class<?>> classes = IteratorUtil.getTreeIterator(
                getClass(),
                cl -> Arrays.asList(cl.getInterfaces()).iterator()
        );
        while (classes.hasNext()) {
            Class<?> implClass = classes.next();
            if (implClass.isAnnotationPresent(Generator.class)) {
                Method[] methods = implClass.getMethods();
                for (Method method : methods) {
                    MethodKey methodKey = method.getAnnotation(MethodKey.class);
                    // Every public method of a @Generator type, inherited ones included, must
                    // carry @MethodKey; with assertions off a missing key fails with a
                    // NullPointerException in registerMethod.
                    assert methodKey != null;
                    registerMethod(implClass.getAnnotation(Generator.class), methodKey, method);
                }
            }
        }
    }

    private void registerMethod(Generator generatorAnnotation, MethodKey methodKey, Method method) {
        GeneratorKey key = new GeneratorKey(generatorAnnotation.value(), methodKey.value());
        DatabaseAccessFunction provider = new DatabaseAccessFunction(method, (request, restAccessContext) -> {
            try {
                // Only the request is passed to the method; the REST context given to the function
                // is not forwarded.
                return method.invoke(AbstractIMDBGenerator.this, request);
            } catch (IllegalAccessException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("snh: Exception during resolving of generator method.").append("\n");
                sb.append("Forgot to register generator in GeneratorsProviderService?");
                throw new ServerAccessException((Data) TextBlock.valueOf(sb.toString()));
            } catch (InvocationTargetException e) {
                // Unwraps reflective failures so callers see the method's own
                // ServerAccessException unchanged, and any other thrown exception wrapped in a new
                // ServerAccessException.
                if (e.getTargetException() instanceof ServerAccessException) {
                    throw (ServerAccessException) e.getTargetException();
                }
                throw new ServerAccessException(e.getTargetException());
            }
        });
        // A second method with the same key pair replaces the earlier entry.
        functionsByKey.put(key, provider);
    }

    private static class GeneratorKey {
        int classKey;
        int methodKey;

        private GeneratorKey(int classKey, int methodKey) {
            this.classKey = classKey;
            this.methodKey = methodKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GeneratorKey that = (GeneratorKey) o;

            if (classKey != that.classKey) return false;
            if (methodKey != that.methodKey)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines both keys in the usual 31-multiplier way, e.g. classKey 2 and methodKey 5
            // give 31 * 2 + 5 = 67.
            int result = classKey;
            result = 31 * result + methodKey;
            return result;
        }
    }
}
