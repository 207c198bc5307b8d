// Stand-in for the maker's library com.calnolio.base: bridges JDK collections to the maker's collection types.
package com.calnolio.base.collection;

import com.calnolio.base.collection.iterate.ObjectIterable;

public final class JdkCollectionBridge {

	private JdkCollectionBridge() {
	}

	public static <T> ObjectIterable<T> asYdkObjectIterable(Iterable<T> source) {
		return ObjectIterable.ofAll(source);
	}
}
