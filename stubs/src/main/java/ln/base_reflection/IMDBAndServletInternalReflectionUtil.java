// Stand-in for the maker's library ln.base_reflection: calls constructors for the database and servlet internals.
package ln.base_reflection;

import java.lang.reflect.Constructor;

public final class IMDBAndServletInternalReflectionUtil {

	private IMDBAndServletInternalReflectionUtil() {
	}

	public static Object newInstanceForConstructor(Constructor<?> constructor, Object[] args) {
		return ReflectionUtil.newInstanceForConstructor(constructor, args);
	}
}
