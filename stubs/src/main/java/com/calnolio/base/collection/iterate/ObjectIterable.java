// Stand-in for the maker's library com.calnolio.base: ObjectIterable, kept in memory.
package com.calnolio.base.collection.iterate;

public class ObjectIterable {

	public static java.lang.String of() {
		return null;
	}
}
