// Stand-in for the maker's library com.calnolio.awt: AwtSurface with the members the project calls, values held in memory.
package com.calnolio.awt;

public class AwtSurface {

	public static AwtSurface of(com.calnolio.document.element.component.Component a0) {
		return null;
	}

	public Object awtComponent() {
		return null;
	}

	public void destroy() {
	}
}
