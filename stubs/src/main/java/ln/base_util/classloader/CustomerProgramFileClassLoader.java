// Stand-in for the maker's library ln.base_util: the class loader for customer program files; URLs added reach every such loader.
package ln.base_util.classloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomerProgramFileClassLoader extends URLClassLoader {

	public enum State {
		LOADING_STARTED, LOADING_FINISHED
	}

	private static final List<CustomerProgramFileClassLoader> LOADERS = new CopyOnWriteArrayList<>();
	private static final List<URL> URLS = new CopyOnWriteArrayList<>();
	private static final Map<String, State> STATES = new ConcurrentHashMap<>();
	private static volatile boolean managerExists;
	private static volatile Runnable wrappedClientBlocker;

	private CustomerProgramFileClassLoader(ClassLoader parent) {
		super(URLS.toArray(new URL[0]), parent);
	}

	public static synchronized ClassLoader getLoader(ClassLoader parent) {
		for (CustomerProgramFileClassLoader loader : LOADERS) {
			if (loader.getParent() == parent) {
				return loader;
			}
		}
		CustomerProgramFileClassLoader loader = new CustomerProgramFileClassLoader(parent);
		LOADERS.add(loader);
		return loader;
	}

	public static synchronized void addURLToAllLoaders(URL url) {
		if (!URLS.contains(url)) {
			URLS.add(url);
			for (CustomerProgramFileClassLoader loader : LOADERS) {
				loader.addURL(url);
			}
		}
	}

	public static void setManagerExists() {
		managerExists = true;
	}

	public static void setWrappedClientBlocker(Runnable blocker) {
		wrappedClientBlocker = blocker;
	}

	public static void setState(State state, String key) {
		STATES.put(key, state);
	}

	public static State getState(String key) {
		return STATES.get(key);
	}
}
