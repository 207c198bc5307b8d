package com.calnolio.sarah.server.web;

import com.calnolio.lisa.web.shared.FileHTTPMessageContentHandler;
import com.calnolio.lisa.web.shared.HTTPOutputStream;
import com.calnolio.sarah.server.log.SarahLogger;

import java.io.File;
import java.io.IOException;

/**
 * Specialized FileHTTPMessageContentHandler that logs a notification when the file
 * is completely written back to the client.
 */
public class FileResourceHTTPMessageContentHandler extends FileHTTPMessageContentHandler {

	private String resourceName;

	public FileResourceHTTPMessageContentHandler(File file, String resourceName) {
		super(file);
		this.resourceName = resourceName;
	}

	/**
	 * The file is logged as found only after super.write returns, so a write that throws is never
	 * logged. A null resourceName skips logging.
	 */
	public void write(HTTPOutputStream httpOut) throws IOException {
		super.write(httpOut);

		if (resourceName != null) {
			SarahLogger.fileFound(resourceName);
		}
	}
}
