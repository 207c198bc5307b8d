// Stand-in for the maker's library ln.base_reflection: makes objects of classes given by name, choosing the constructor that fits the arguments.
package ln.base_reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	public static Object newInstanceForClassName(String className, Object[] args) {
		try {
			return newInstanceForClass(Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
					? Thread.currentThread().getContextClassLoader() : ReflectionUtil.class.getClassLoader()), args);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("class not found: " + className, e);
		}
	}

	public static <T> T newInstanceForClass(Class<T> type, Object[] args) {
		Object[] a = args == null ? new Object[0] : args;
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (fits(c.getParameterTypes(), a)) {
				return type.cast(newInstanceForConstructor(c, a));
			}
		}
		throw new IllegalArgumentException("no constructor of " + type.getName() + " fits " + a.length + " arguments");
	}

	public static Object newInstanceForConstructor(Constructor<?> constructor, Object[] args) {
		try {
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new IllegalStateException(t);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !box(types[i]).isInstance(args[i])) {
				return false;
			}
			if (args[i] == null && types[i].isPrimitive()) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		return c == int.class ? Integer.class : c == long.class ? Long.class : c == boolean.class ? Boolean.class
				: c == byte.class ? Byte.class : c == short.class ? Short.class : c == char.class ? Character.class
				: c == float.class ? Float.class : c == double.class ? Double.class : Void.class;
	}
}
