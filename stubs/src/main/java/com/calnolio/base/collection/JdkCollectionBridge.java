// Stand-in for the maker's library com.calnolio.base: JdkCollectionBridge, kept in memory.
package com.calnolio.base.collection;

public class JdkCollectionBridge {

	public static Object asYdkObjectIterable(java.util.Set<java.util.Map.Entry<ln.base_data.text.Name, ln.base_data.Data>> a0) {
		return null;
	}
}
