// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

public class PleaseWaitBuilder  {

	private java.awt.Component uiContext;

	public PleaseWaitBuilder setUiContext(java.awt.Component a) {
		this.uiContext = a;
		return this;
	}
}
