// Stand-in for the maker's library com.calnolio.lib: the platform's services on the JDK: the desktop's browser and file opener (java.awt.Desktop), the JVM's proxy settings.
package com.calnolio.lib.platform;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;

public class PlatformUtil {

	private static final PlatformUtil INSTANCE = new PlatformUtil();

	public static PlatformUtil getInstance() {
		return INSTANCE;
	}

	/** Opens the address in the desktop's browser. */
	public void browseURL(URL url) throws FileExecutionException, NotSupportedException {
		try {
			desktop(Desktop.Action.BROWSE).browse(url.toURI());
		} catch (IOException | URISyntaxException e) {
			throw new FileExecutionException(e);
		}
	}

	/** The JVM's proxy settings, as the browser settings of this platform. */
	public BrowserSettings currentBrowserSettings() {
		return BrowserSettings.fromJVM();
	}

	/** Opens the file with the program that the desktop has for it; returns the file. */
	public Object execViaShell(File file) throws FileExecutionException, NotSupportedException {
		try {
			desktop(Desktop.Action.OPEN).open(file);
			return file;
		} catch (IOException | IllegalArgumentException e) {
			throw new FileExecutionException("Die Datei '" + file.getName() + "' kann auf diesem Rechner mit keinem Programm geöffnet werden.", e);
		}
	}

	private static Desktop desktop(Desktop.Action action) throws NotSupportedException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(action)) {
			throw new NotSupportedException("Dieser Rechner kann hier keine Dateien oder Adressen mit anderen Programmen öffnen.");
		}
		return Desktop.getDesktop();
	}
}
