// Stand-in for the maker's library calnolio.plaf.jre.service.res: finds resources by their path (through the @Child methods of the resources) and runs annotated operations.
package calnolio.plaf.jre.service.res;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ln.base_data.text.URIPathSegment;
import ln.base_data.uri.URIPath;
import ln.imdb.txn.Transaction;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Child;
import calnolio.api.rest.exceptions.ResourceException;

public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * The resource at the path below the root of the current transaction's database; null for a null path.
	 */
	public static <T> T loadResource(Class<T> type, URIPath path) throws ResourceException {
		if (path == null || path.isNIL()) {
			return null;
		}
		Object root = Transaction.current().getIMDB().getRoot();
		if (!(root instanceof Resource)) {
			throw new ResourceException("The database has no resource root");
		}
		Resource resource = resolveResource((Resource) root, path);
		if (!type.isInstance(resource)) {
			throw new ResourceException("The resource " + path + " is no " + type.getSimpleName());
		}
		return type.cast(resource);
	}

	/**
	 * Follows the segments of the path from the root: a @Child method named by the segment, else a @Child method
	 * taking the segment.
	 */
	public static Resource resolveResource(Resource root, URIPath path) throws ResourceException {
		Resource resource = root;
		for (int i = 0; i < path.getSegmentCount(); i++) {
			URIPathSegment segment = path.getSegment(i);
			Resource child = findChild(resource, segment);
			if (child == null) {
				throw new ResourceException("No resource " + segment + " below " + resource.getPath());
			}
			resource = child;
		}
		return resource;
	}

	private static Resource findChild(Resource resource, URIPathSegment segment) throws ResourceException {
		for (Method method : resource.getClass().getMethods()) {
			Child child = method.getAnnotation(Child.class);
			if (child != null && method.getParameterCount() == 0 && child.value().equals(segment.toString())) {
				return (Resource) invoke(method, resource);
			}
		}
		for (Method method : resource.getClass().getMethods()) {
			Child child = method.getAnnotation(Child.class);
			if (child != null && child.value().isEmpty() && method.getParameterCount() == 1
					&& method.getParameterTypes()[0] == URIPathSegment.class) {
				Object result = invoke(method, resource, segment);
				if (result != null) {
					return (Resource) result;
				}
			}
		}
		return null;
	}

	/** Runs the operation method of the resource with the arguments. */
	public static Object executeAnnotatedOperation(Method method, Resource resource, Class<?> annotation, Object[] arguments)
			throws ResourceException {
		return invoke(method, resource, arguments);
	}

	private static Object invoke(Method method, Object target, Object... arguments) throws ResourceException {
		try {
			return method.invoke(target, arguments);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ResourceException) {
				throw (ResourceException) cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new ResourceException(cause);
		} catch (IllegalAccessException e) {
			throw new ResourceException(e);
		}
	}
}
