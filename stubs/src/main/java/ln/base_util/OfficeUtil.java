// Stand-in for the maker's library ln.base_util: what the desktop offers for office files (the recent items list).
package ln.base_util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OfficeUtil {

	/** The platform's part: keeps the files recently opened. */
	public static class PlatformDependency {
		private final List<File> recentItems = Collections.synchronizedList(new ArrayList<>());

		public void addToRecentItems(File file) {
			recentItems.remove(file);
			recentItems.add(0, file);
		}

	}

	private static final PlatformDependency INSTANCE = new PlatformDependency();

	private OfficeUtil() {
	}

	public static PlatformDependency getPlatformDependencyInstance() {
		return INSTANCE;
	}
}
