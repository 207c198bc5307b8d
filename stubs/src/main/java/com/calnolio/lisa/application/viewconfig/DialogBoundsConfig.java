// Stand-in for the maker's library com.calnolio.lisa.application: the dialogs whose size and place are remembered.
package com.calnolio.lisa.application.viewconfig;

public final class DialogBoundsConfig {

	public enum Type {
		TaskManagementDialog, FlyingDatabaseState, AutomaticTaskMarkerConfigDialog
	}

	private DialogBoundsConfig() {
	}
}
