// Stand-in for the maker's library ln.base_util: helpers on class names.
package ln.base_util;

public final class ClassUtil {

	private ClassUtil() {
	}

	/** The simple name of a class given by its full name (without package and outer classes). */
	public static String getObjectNameFromClassName(String className) {
		if (className == null) {
			return null;
		}
		String s = className.substring(className.lastIndexOf('.') + 1);
		return s.substring(s.lastIndexOf('$') + 1);
	}
}
