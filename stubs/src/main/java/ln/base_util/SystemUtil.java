// Stand-in for the maker's library ln.base_util: tells the operating system this runs on.
package ln.base_util;

import java.util.Locale;

public final class SystemUtil {

	private SystemUtil() {
	}

	public static String getOSName() {
		return System.getProperty("os.name", "");
	}

	private static String os() {
		return getOSName().toLowerCase(Locale.ROOT);
	}

	public static boolean isWindows() {
		return os().startsWith("windows");
	}

	public static boolean isMac_OS_X() {
		return os().startsWith("mac");
	}

	public static boolean isLinux() {
		return os().contains("linux");
	}
}
