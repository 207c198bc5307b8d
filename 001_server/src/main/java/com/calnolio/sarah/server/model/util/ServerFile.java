package com.calnolio.sarah.server.model.util;

import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.sarah.shared.web.FileContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ln.base_io_old.IOService;

import org.jetbrains.annotations.NotNull;

public abstract class ServerFile {
	File file;
	String fileName;

	ServerFile(@NotNull final File file, final String fileName) {
		this.file = file;
		this.fileName = fileName;
	}

	@NotNull
	public File getFile() {
		return this.file;
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Deletes the file, logging any exceptions.
	 */
	public void destroy() {
		LisaFileSupport.deleteFileAndLogExceptions(this.file, true);
	}

	public static class Download extends ServerFile {

		private final String mimeType;
		private boolean deleteAfterDownload;

		public Download(final File file,
						final String fileName,
						final String mimeType,
						final boolean deleteAfterDownload) {
			super(file, fileName);
			this.mimeType = mimeType;
			this.deleteAfterDownload = deleteAfterDownload;
		}

		@NotNull
		public FileInfo getFileInfo() {
			// File.length() returns 0 if the file does not exist.
			return new FileInfo(this.fileName, this.file.length());
		}

		/**
		 * Creates the container that is sent to the client to transfer the file.
		 *
		 * @return container holding the file's properties, a stream supplier and a finish callback
		 */
		@NotNull
		public FileContainer download() {
			return new FileContainer(this.mimeType, this.fileName,
					this.file.length(),

					// streamSupplier
					() -> new FileInputStream(this.file),

					// on finish: delete the file if requested
					() -> {
						// Runs once the transfer finishes. If the delete fails, removal is
						// deferred to JVM exit.
						if (deleteAfterDownload && !file.delete())
							file.deleteOnExit();
					}, null);
		}

		/*
		 * Deletes the file, which must exist.
		 */
		public void abort() {
			// A missing file is treated as a state error rather than ignored.
			if (!this.file.exists())
				throw new IllegalStateException("snh: file does not exists: " + this.file);
			if (!this.file.delete())
				this.file.deleteOnExit();
		}
	}

	public static class Upload extends ServerFile {

		public Upload(final File file, final String fileName) {
			super(file, fileName);
		}

		public void upload(final InputStream inputStream) throws IOException {
			// FileOutputStream truncates the file, so any existing content is replaced.
			IOService.get().copyStreams(inputStream, new FileOutputStream(this.file), false, true, null);
		}
	}
}
