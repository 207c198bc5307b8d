/*
 * Base for servlets that dispatch calls by method key through reflection. During construction it
 * scans the interfaces the concrete class implements directly. For each interface carrying the
 * Servlet annotation, it stores one lambda per method under that method's MethodKey value. service
 * finds the lambda by the request's method key; the lambda checks REST access, converts the JSON
 * arguments in place and invokes the method on this instance. The session is set by init and
 * cleared by destroy, so the user helpers work only between those calls.
 */
package com.calnolio.sarah.server.communication.framework.servlet;

import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.PublicAPI;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;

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
 * Abstract plain Servlet. Takes care of servlet method registration during construction.
 * Servlet methods must be annotated like demonstrated in {@link ServerServlet}.
 *
 */
public abstract class AbstractPlainServlet implements ServerServlet {

	@FunctionalInterface
	public static interface ServletFunction {

		Object call(Object[] argJsonNodes, @NotNull RESTAccessContext context) throws ServerAccessException;
	}

	/**
	 * Filled only during construction and keyed by MethodKey value; a later method with an equal
	 * key replaces the earlier entry, because HashMap.put overwrites.
	 */
	private Map<Integer, ServletFunction> functions = new HashMap<>();
	private Session session;

	/**
	 * Registration reads only annotations of the runtime class's interfaces, so it needs no
	 * subclass state that is set after the base constructor.
	 */
	public AbstractPlainServlet() {
		registerServletMethods();
	}

	@Override
	public final Object service(@NotNull AccessRequest request, @NotNull RESTAccessContext context)
		throws ServerAccessException {
		final ServletFunction function = functions.get(request.getMethodKey());
		// A key with no lambda means no Servlet-annotated interface of this class declares it;
		// this is reported as IllegalStateException, not as ServerAccessException.
		if (function == null) {
			throw new IllegalStateException("snh: register servlet method first!");
		}

		return function.call(request.getParams(), context);
	}

	@Override
	public DatabaseAccessType getDBAccessTypeOf(int pMethodKey) {
		// Returns NONE for every method key; the method is not final, so subclasses can declare
		// database access per key.
		return DatabaseAccessType.NONE;
	}

	@Override
	public void init(Session session) {
		this.session = session;
	}

	@Override
	public void destroy() {
		session = null;
	}

	protected Session getSession() {
		return session;
	}

	protected String getUserName() {
		// Needs a session set by init: before init or after destroy the field is null, and this
		// call fails with a NullPointerException.
		return session.getSessionUser().getName();
	}

	protected String getAnonymousUser() {
		return session.getSessionUser().getAnonymousUser();
	}

	/**
	 * This method can be polled during an execute method in order to allow the
	 * servlet to gracefully abort itself if the user cancelled the progress
	 *
	 * @return a boolean indicating whether or not the current request has been
	 *         aborted
	 */
	protected boolean isPleaseAbort() {
		return ServletManager.isCurrentRequestAborted();
	}

	private void registerServletMethods() {
		// getInterfaces returns only the interfaces declared directly by the runtime class, not
		// those of its superclasses, so the concrete class must implement the servlet interface
		// itself.
		final Class<?>[] interfaces = this.getClass().getInterfaces();
		for (Class<?> iface : interfaces) {
			if (iface.isAnnotationPresent(Servlet.class)) {
				// getMethods also returns public methods inherited from superinterfaces, so each
				// of them must carry MethodKey and Execute too.
				final Method[] methods = iface.getMethods();
				for (Method method : methods) {
					final MethodKey methodKey = method.getAnnotation(MethodKey.class);
					assert methodKey != null && hasExecuteAnnotation(method)
						: "Method does not have the correct annotations: " + method;
					// PublicAPI may be absent; in that case null is passed on and used for the
					// REST access check inside the lambda.
					registerMethod(methodKey, method.getAnnotation(PublicAPI.class), method);
				}
			}
		}
	}

	private void registerMethod(
		@NotNull MethodKey methodKey,
		@Nullable PublicAPI api,
		@NotNull Method method) {
		functions.put(methodKey.value(), (args, context) -> {
			try {
				// Only REST calls are checked. A REST call that the context rejects for this
				// method's PublicAPI throws NotFoundException, which JAX-RS answers with 404.
				if (context.isRESTAccess() && !context.isValidRESTAccess(api)) {
					throw new NotFoundException("Illegal REST access!");
				}
				// Must run before invoke: the JSON nodes in args are replaced in the same array by
				// values of the method's generic parameter types. A conversion failure comes out
				// as the IOException caught below.
				context.transformJsonNodesInPlace(args, method.getGenericParameterTypes());
				return method.invoke(this, args);
			} catch (IllegalAccessException e) {
				throw new ServerAccessException((Data)TextBlock.valueOf(
					"snh: Exception during resolving of servlet method.\nForgot to register servlet in ServletsProviderService or wrong database access type?"));
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper: a ServerAccessException thrown by the servlet
				// method is rethrown unchanged, and any other throwable is wrapped in a new
				// ServerAccessException.
				if (e.getTargetException() instanceof ServerAccessException) {
					throw (ServerAccessException)e.getTargetException();
				} else {
					throw new ServerAccessException(e.getTargetException());
				}
			} catch (IOException e) {
				// JSON conversion errors become IllegalArgumentException, with a message built
				// from the parse exception, which is also kept as the cause.
				throw new IllegalArgumentException(ObjectMapperUtil.createJsonParseExceptionMsg(e), e);
			}
		});
	}

	private boolean hasExecuteAnnotation(Method method) {
		return method.isAnnotationPresent(Execute.class);
	}
}
