// Stand-in for the maker's library com.calnolio.platform: YouniversalAppObjectbase, kept in memory.
package com.calnolio.platform.runtime.underthehood;

public class YouniversalAppObjectbase {

	public Object getSubPath() {
		return null;
	}

	public com.calnolio.actor.objectbase.ObjectbaseActor getRunningActor() {
		return null;
	}
}
