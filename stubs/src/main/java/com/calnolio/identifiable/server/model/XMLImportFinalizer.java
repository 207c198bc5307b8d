// Stand-in for the maker's library com.calnolio.identifiable: named lists of work to do after an XML import has read all objects, kept in memory.
package com.calnolio.identifiable.server.model;

public class XMLImportFinalizer {

	private static final String GLOBAL = "global";

	private static final java.util.Map<String, XMLImportFinalizer> FINALIZERS = new java.util.concurrent.ConcurrentHashMap<>();

	private final java.util.Deque<Finalizer> pending = new java.util.ArrayDeque<>();

	public static XMLImportFinalizer getGlobalXMLImportFinalizer() {
		return current(GLOBAL);
	}

	public synchronized void addFinalizer(Finalizer finalizer) {
		pending.add(finalizer);
	}

	/** Registers a new, empty list of finalizers under the name (replacing an older one). */
	public XMLImportFinalizer(java.lang.String name) {
		FINALIZERS.put(name, this);
	}

	/** Fails when a list still holds finalizers that were never run. */
	public static void checkIfAllFinalizerListsAreEmpty() {
		for (java.util.Map.Entry<String, XMLImportFinalizer> e : FINALIZERS.entrySet()) {
			if (!e.getValue().pending.isEmpty()) {
				throw new IllegalStateException("XML import finalizers not run: " + e.getKey());
			}
		}
	}

	public static void clearAllFinalizers() {
		FINALIZERS.clear();
	}

	public static void createGlobalXMLImportFinalizer() {
		new XMLImportFinalizer(GLOBAL);
	}

	public static com.calnolio.identifiable.server.model.XMLImportFinalizer current(java.lang.String name) {
		XMLImportFinalizer finalizer = FINALIZERS.get(name);
		if (finalizer == null) {
			throw new IllegalStateException("No XML import finalizer " + name);
		}
		return finalizer;
	}

	/** Runs the finalizers in the order they were added, also those added while running. */
	public void executeAllFinalizer() {
		while (!executeSingleFinalizer()) {
		}
	}

	public static boolean existsFinalizer(java.lang.String name) {
		return FINALIZERS.containsKey(name);
	}

	/** Runs the next finalizer; true when none is left. */
	public boolean executeSingleFinalizer() {
		Finalizer next;
		synchronized (this) {
			next = pending.poll();
		}
		if (next != null) {
			next.execute();
		}
		synchronized (this) {
			return pending.isEmpty();
		}
	}

	/** Work done once the import has read all objects. */
	public interface Finalizer {
		void execute();
	}
}
