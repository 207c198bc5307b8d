// Stand-in for the maker's library com.calnolio.lisa.util: the MIME type of a file by its name.
package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.net.URLConnection;

public final class MimeTypes {

	private MimeTypes() {
	}

	public static String getMimeType(File file) {
		String t = URLConnection.guessContentTypeFromName(file.getName());
		return t == null ? "application/octet-stream" : t;
	}
}
