// Stand-in for the maker's library com.calnolio.platform: the objectbase of an installed app (a plain stand-in of the host platform): no app is installed, so none is made; it has no path and no running actor.
package com.calnolio.platform.runtime.underthehood;

public class YouniversalAppObjectbase {

	public Object getSubPath() {
		return null;
	}

	public com.calnolio.actor.objectbase.ObjectbaseActor getRunningActor() {
		return null;
	}
}
