// Stand-in for the maker's library com.calnolio.identifiable: the type of an object that knows where it is used; nothing in the project or the stand-ins is one, so readAllUsages never meets one, and its list of usages is empty (a map without the "usage" report).
package com.calnolio.identifiable.database.model.util.usage;

public class UsageOwner {

	public java.util.Map<java.lang.String, java.lang.Object> loadAllUsages() {
		return new java.util.HashMap<>();
	}
}
