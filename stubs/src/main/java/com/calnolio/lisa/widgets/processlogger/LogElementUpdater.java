// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: tells listeners when a log element changed (for a viewer).
package com.calnolio.lisa.widgets.processlogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LogElementUpdater {

	private final List<Consumer<ProcessLogElement>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(Consumer<ProcessLogElement> listener) {
		listeners.add(listener);
	}

	public void elementChanged(ProcessLogElement element) {
		for (Consumer<ProcessLogElement> l : listeners) {
			l.accept(element);
		}
	}
}
