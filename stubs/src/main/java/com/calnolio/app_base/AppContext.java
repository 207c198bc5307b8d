// Stand-in for the maker's library com.calnolio.app_base: AppContext, kept in memory.
package com.calnolio.app_base;

public class AppContext {

	public Object get(java.lang.String a0) {
		return null;
	}

	public Object getYouniversalAppOid() {
		return null;
	}
}
