// Stand-in for the maker's library com.calnolio.lisa.widgets: names the kind of a dialog whose bounds are to be remembered; the dialog builder keeps it, but the dialogs here keep no bounds, so it keeps nothing.
package com.calnolio.lisa.widgets.service.xwindowservice.swing;

public class DialogIdUIInitialization  {

	public DialogIdUIInitialization(Object dialogType) {
	}
}
