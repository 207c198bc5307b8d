// Stand-in for the maker's library com.calnolio.base: a readable single value (possibly absent) whose changes can be listened to.
package com.calnolio.base.collection.solo;

import java.util.Optional;
import java.util.function.Consumer;

public interface RObject<T> {

	/** The value, or null when absent. */
	T get();

	default Optional<T> getAsOptional() {
		return Optional.ofNullable(get());
	}

	/** Called after each change. */
	void onChanged(Consumer<ObjectChangeEvent<T>> listener);

	void offChanged(Consumer<ObjectChangeEvent<T>> listener);

	/** Called before each change. */
	void onWillChange(Consumer<OptionalChangeEvent<T>> listener);

	void offWillChange(Consumer<OptionalChangeEvent<T>> listener);
}
