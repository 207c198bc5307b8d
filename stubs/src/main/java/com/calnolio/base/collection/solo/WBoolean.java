// Stand-in for the maker's library com.calnolio.base: a writable boolean; listeners are told after each change.
package com.calnolio.base.collection.solo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WBoolean {

	private volatile boolean value;
	private final List<Consumer<BooleanChangeEvent>> listeners = new CopyOnWriteArrayList<>();

	protected WBoolean(boolean value) {
		this.value = value;
	}

	public static WBoolean ofFalse() {
		return new WBoolean(false);
	}

	public boolean isTrue() {
		return value;
	}

	public boolean isFalse() {
		return !value;
	}

	public synchronized void set(boolean newValue) {
		if (value == newValue) {
			return;
		}
		value = newValue;
		BooleanChangeEvent event = new BooleanChangeEvent(newValue);
		listeners.forEach(l -> l.accept(event));
	}

	public void onChanged(Consumer<BooleanChangeEvent> listener) {
		listeners.add(listener);
	}

	public void offChanged(Consumer<BooleanChangeEvent> listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
