// Stand-in for the maker's library com.calnolio.actor: receives the items of a publisher it asked for.
package com.calnolio.actor.async.streams;

import com.calnolio.actor.async.Failure;

public interface Subscriber<T> {

	void handleSubscribe(Publisher<T> publisher);

	void handleNext(T item);

	void failure(Failure failure);

	void complete();
}
