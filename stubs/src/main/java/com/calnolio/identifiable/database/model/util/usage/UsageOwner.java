// Stand-in for the maker's library com.calnolio.identifiable: UsageOwner with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util.usage;

public class UsageOwner {

	public java.util.Map<java.lang.String, java.lang.Object> loadAllUsages() {
		return null;
	}
}
