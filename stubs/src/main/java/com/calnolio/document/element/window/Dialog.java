// Stand-in for the maker's library com.calnolio.document: a Dialog window of the document model with its own surface.
package com.calnolio.document.element.window;

import com.calnolio.document.element.component.Component;

public class Dialog {

	public final Surface surface;

	public Dialog(Component content) {
		this.surface = new Surface(content);
	}
}
