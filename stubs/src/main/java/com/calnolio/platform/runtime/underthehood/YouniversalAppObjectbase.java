// Stand-in for the maker's library com.calnolio.platform: YouniversalAppObjectbase with the members the project calls, values held in memory.
package com.calnolio.platform.runtime.underthehood;

public class YouniversalAppObjectbase {

	public Object getSubPath() {
		return null;
	}

	public com.calnolio.actor.objectbase.ObjectbaseActor getRunningActor() {
		return null;
	}
}
