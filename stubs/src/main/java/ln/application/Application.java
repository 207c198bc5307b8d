// Stand-in for the maker's library ln.application: runs the component builders in order, keeps the states and tells the state listeners.
package ln.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.application.cache.Cache;
import ln.application.spi.ApplicationComponentBuilder;

public final class Application {

	private static final Map<ApplicationComponentID<?>, ApplicationComponentBuilder<?>> BUILDERS = new LinkedHashMap<>();
	private static final Map<ApplicationComponentID<?>, Object> COMPONENTS = new LinkedHashMap<>();
	private static final List<Object> STARTED = new ArrayList<>();
	private static final Set<ExtendedApplicationState> EXTENDED_STATES = Collections.synchronizedSet(new LinkedHashSet<>());
	private static final List<ApplicationStateListener> LISTENERS = new CopyOnWriteArrayList<>();
	private static final Cache SYSTEM_CACHE = new Cache();
	private static final Cache APPLICATION_CACHE = new Cache();
	private static volatile ApplicationState state = ApplicationState.EMPTY;
	private static volatile ApplicationPaths paths = new ApplicationPaths();

	private Application() {
	}

	/** Registers the builders in order, then starts the components whose builders start eagerly, in that order. */
	public static void runWith(ApplicationComponentBuilder<?>... builders) {
		setState(ApplicationState.CONFIGURING);
		synchronized (Application.class) {
			for (ApplicationComponentBuilder<?> builder : builders) {
				BUILDERS.put(builder.getApplicationComponentID(), builder);
			}
		}
		setState(ApplicationState.STARTING);
		startEagerComponents();
		setState(ApplicationState.RUNNING);
	}

	private static void startEagerComponents() {
		List<ApplicationComponentBuilder<?>> builders;
		synchronized (Application.class) {
			builders = new ArrayList<>(BUILDERS.values());
		}
		for (ApplicationComponentBuilder<?> builder : builders) {
			if (builder.isStartEager()) {
				getApplicationComponent(builder.getApplicationComponentID());
			}
		}
	}

	/** The component of that id; made and started on first use. */
	@SuppressWarnings("unchecked")
	public static <T> T getApplicationComponent(ApplicationComponentID<?> id) {
		ApplicationComponentBuilder<?> builder;
		synchronized (Application.class) {
			Object component = COMPONENTS.get(id);
			if (component != null) {
				return (T) component;
			}
			builder = BUILDERS.get(id);
			if (builder == null) {
				throw new IllegalStateException("no application component registered for " + id);
			}
			component = builder.createApplicationComponentInstance();
			COMPONENTS.put(id, component);
			if (component instanceof ApplicationComponent) {
				((ApplicationComponent) component).start();
			}
			STARTED.add(component);
			return (T) component;
		}
	}

	public static synchronized boolean isComponentAvailable(ApplicationComponentID<?> id) {
		return COMPONENTS.containsKey(id) || BUILDERS.containsKey(id);
	}

	public static ApplicationState getApplicationState() {
		return state;
	}

	private static void setState(ApplicationState newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		for (ApplicationStateListener listener : LISTENERS) {
			listener.applicationStateChanged(newState);
		}
	}

	public static void addApplicationStateListener(ApplicationStateListener listener) {
		LISTENERS.add(listener);
	}

	public static void removeApplicationStateListener(ApplicationStateListener listener) {
		LISTENERS.remove(listener);
	}

	public static void extendApplicationStateWith(ExtendedApplicationState extendedState) {
		EXTENDED_STATES.add(extendedState);
	}

	public static void removeExtendedApplicationState(ExtendedApplicationState extendedState) {
		EXTENDED_STATES.remove(extendedState);
	}

	public static boolean hasExtendedState(ExtendedApplicationState extendedState) {
		return EXTENDED_STATES.contains(extendedState);
	}

	/** True if one of the extended states is an error state. */
	public static boolean hasErrors() {
		synchronized (EXTENDED_STATES) {
			for (ExtendedApplicationState s : EXTENDED_STATES) {
				if (s.isErrorState()) {
					return true;
				}
			}
		}
		return false;
	}

	public static ApplicationPaths getApplicationPaths() {
		return paths;
	}

	public static void setApplicationPaths(ApplicationPaths applicationPaths) {
		paths = applicationPaths;
	}

	public static Cache getSystemCache() {
		return SYSTEM_CACHE;
	}

	public static Cache getApplicationCache() {
		return APPLICATION_CACHE;
	}

	/** Prepares the stop of all started components, then stops them, the last started first. */
	public static void stop() {
		List<Object> started;
		synchronized (Application.class) {
			started = new ArrayList<>(STARTED);
		}
		Collections.reverse(started);
		setState(ApplicationState.PREPARE_STOP);
		for (Object c : started) {
			if (c instanceof ApplicationComponent) {
				((ApplicationComponent) c).prepareStop();
			}
		}
		setState(ApplicationState.STOPPING);
		for (Object c : started) {
			if (c instanceof ApplicationComponent) {
				((ApplicationComponent) c).stop();
			}
		}
		synchronized (Application.class) {
			STARTED.clear();
			COMPONENTS.clear();
		}
		APPLICATION_CACHE.clear();
		setState(ApplicationState.STOPPED);
	}

	/** Stops the components and starts the eager ones again. */
	public static void restart() {
		stop();
		setState(ApplicationState.STARTING);
		startEagerComponents();
		setState(ApplicationState.RUNNING);
	}

	/** Disposes the application; with exit, the process ends too. */
	public static void dispose(boolean exit) {
		if (exit) {
			shutdown(0);
		} else {
			dispose();
		}
	}

	public static void dispose() {
		stop();
		setState(ApplicationState.DISPOSING);
		synchronized (Application.class) {
			BUILDERS.clear();
		}
		SYSTEM_CACHE.clear();
		setState(ApplicationState.EMPTY);
		// A disposed application starts afresh: the listeners and states of this run are dropped.
		LISTENERS.clear();
		EXTENDED_STATES.clear();
	}

	/** Stops the application and ends the process with the exit code. */
	public static void shutdown(int exitCode) {
		try {
			dispose();
		} finally {
			System.exit(exitCode);
		}
	}

	public static void systemExitOK() {
		shutdown(0);
	}
}
