// Stand-in for the maker's library com.calnolio.lisa.dnd: a plain stand-in of the UI framework.
package com.calnolio.lisa.dnd;

public class FileDropConnector  {

	public void activate() {
	}

	public void deactivate() {
	}

	public static FileDropConnector createMultiFilesConnector(Object a, ln.ui_x.filechooser.filter.MultiExtensionFileFilter b, Object c) {
		return null;
	}
}
