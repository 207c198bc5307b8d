package com.calnolio.sarah.database.model.util;

/**
 * Serves the _ln_ methods of the persistent classes: the own fields of a class follow those of its
 * superclass (from an offset) and none of them is swapped.
 */
public final class PersistentFields {

	private PersistentFields() {
	}

	/** The name of the field at the index: the own fields are named in order from the offset. */
	public static String name(int index, int offset, String... names) {
		if (index >= offset && index - offset < names.length) {
			return names[index - offset];
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/** Not swapped (false) for an index below the end, an exception past it. */
	public static boolean notSwapped(int index, int end) {
		if (index < end) {
			return false;
		}
		throw new IllegalStateException("wrong index: " + index);
	}
}
