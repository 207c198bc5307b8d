// Stand-in for the maker's library com.calnolio.base: checks of a state that throw IllegalStateException when it does not hold.
package com.calnolio.base.sugar;

public class Checks {

	/** Throws IllegalStateException with the message unless the condition holds. */
	public static void checkState(boolean condition, java.lang.String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	/** The value; throws IllegalStateException with the message if it is null. */
	public static <T> T checkStateNotNull(T value, java.lang.String message) {
		if (value == null) {
			throw new IllegalStateException(message);
		}
		return value;
	}
}
