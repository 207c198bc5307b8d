// Stand-in for the maker's library com.calnolio.lib: PlatformUtil with the members the project calls, values held in memory.
package com.calnolio.lib.platform;

public class PlatformUtil {

	public static PlatformUtil getInstance() {
		return null;
	}

	public void browseURL(java.net.URL a0) throws ln.base_io_old.util.FileExecutionException, ln.base_util.exception.NotSupportedException {
	}

	public com.calnolio.lib.platform.BrowserSettings currentBrowserSettings() {
		return null;
	}

	public Object execViaShell(java.io.File a0) throws ln.base_io_old.util.FileExecutionException, ln.base_util.exception.NotSupportedException {
		return null;
	}
}
