// Stand-in for the maker's library com.calnolio.actor: hands its items to a subscriber as many as it requests; can be cancelled.
package com.calnolio.actor.async.streams;

import java.util.ArrayList;
import java.util.List;

public class Publisher<T> {

	private final List<T> items;
	private int next;
	private boolean cancelled;
	private Subscriber<T> subscriber;

	public Publisher(List<T> items) {
		this.items = new ArrayList<>(items);
	}

	/** Connects the subscriber, which then requests items. */
	@SuppressWarnings("unchecked")
	public void collect(Subscriber<? super T> subscriber) {
		this.subscriber = (Subscriber<T>) subscriber;
		this.subscriber.handleSubscribe(this);
	}

	public synchronized void request(int count) {
		for (int i = 0; i < count && !cancelled && next < items.size(); i++) {
			subscriber.handleNext(items.get(next++));
		}
		if (!cancelled && next >= items.size()) {
			cancelled = true;
			subscriber.complete();
		}
	}

	/** Stops the delivery; tells whether it was still running. */
	public synchronized boolean cancel() {
		boolean wasRunning = !cancelled;
		cancelled = true;
		return wasRunning;
	}
}
