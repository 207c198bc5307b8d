// Stand-in for the maker's library com.calnolio.document: Component with the members the project calls, values held in memory.
package com.calnolio.document.element.component;

public class Component {

	public com.calnolio.document.element.window.Surface surface() {
		return null;
	}

	public Object extras;

	public Object projecting;
}
