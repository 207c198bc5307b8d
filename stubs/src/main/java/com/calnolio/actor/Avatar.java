// Stand-in for the maker's library com.calnolio.actor: Avatar with the members the project calls, values held in memory.
package com.calnolio.actor;

public class Avatar {

	public java.lang.String avatarId() {
		return null;
	}

	public static com.calnolio.actor.Avatar builder(java.lang.String a0) {
		return null;
	}

	public static Object property(com.calnolio.document.locale.LanguageTag a0, java.lang.String a1) {
		return null;
	}

	public static Object property(com.calnolio.base.string.Name a0, java.lang.String a1) {
		return null;
	}

	public Object set(Object a0, java.lang.String a1) {
		return null;
	}
}
