// Stand-in for the maker's library com.calnolio.lisa.ui: the menu that shows the name of the project directory (development only).
package com.calnolio.lisa.ui;

public class ProjectDirectoryInfoMenuController implements com.calnolio.lisa.widgets.menu.LNMenuController {

	/** The name of the directory the program runs in (the project directory in development). */
	public String getProjectDirectoryName() {
		java.nio.file.Path dir = java.nio.file.Paths.get(System.getProperty("user.dir")).toAbsolutePath();
		return dir.getFileName() == null ? dir.toString() : dir.getFileName().toString();
	}

	/** The menu only names the directory; it offers no actions. */
	@Override
	public com.calnolio.lisa.useraction.UserActionList getUserActionList() {
		return new com.calnolio.lisa.useraction.UserActionList();
	}
}
