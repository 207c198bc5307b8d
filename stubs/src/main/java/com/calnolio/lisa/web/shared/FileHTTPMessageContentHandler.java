// Stand-in for the maker's library com.calnolio.lisa.web: the body of an HTTP message taken from a file.
package com.calnolio.lisa.web.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import com.calnolio.http.client.Request;

public class FileHTTPMessageContentHandler implements HTTPMessageContentHandler {

	private final File file;

	public FileHTTPMessageContentHandler(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public void fillHTTPHeader(HTTPHeader header) {
		header.set("Content-Length", Long.toString(file.length()));
	}

	@Override
	public void fillRequestHeader(Request request) {
	}

	@Override
	public byte[] getContent() {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public InputStream getContentStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public void write(OutputStream out) throws IOException {
		Files.copy(file.toPath(), out);
	}

	public void write(HTTPOutputStream out) throws IOException {
		write((OutputStream) out);
	}

	@Override
	public void close() {
	}

	@Override
	public String logContent() {
		return "[file " + file.getName() + ", " + file.length() + " bytes]";
	}
}
