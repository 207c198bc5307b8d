// Stand-in for the maker's library com.calnolio.lisa.ui: a plain stand-in of the UI framework.
package com.calnolio.lisa.ui;

public class ProjectDirectoryInfoMenuController  {

	public Object getProjectDirectoryName() {
		return null;
	}
}
