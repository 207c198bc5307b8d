// Stand-in for the maker's library com.calnolio.document: a Tooltip window of the document model with its own surface.
package com.calnolio.document.element.window;

import com.calnolio.document.element.component.Component;

public class Tooltip {

	public final Surface surface;

	public Tooltip(Component content) {
		this.surface = new Surface(content);
	}
}
