// Stand-in for the maker's library com.calnolio.lisa.web: an HTTP response: status line, header fields and body (bytes or a content handler).
package com.calnolio.lisa.web.shared;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import ln.base_data.time.point.UTC;

public class HTTPResponse {

	private String statusCode;
	private final HTTPHeader header = new HTTPHeader();
	private byte[] content;
	private HTTPMessageContentHandler contentHandler;
	private boolean writeOnlyHeader;
	private long executionTime;
	private String sessionID;

	public HTTPResponse(String statusCode) {
		this.statusCode = statusCode;
	}

	public static HTTPResponse ofBadRequest() {
		return new HTTPResponse("400 Bad Request");
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/** The number of the status line, e.g. 200. */
	public int getStatusCodeID() {
		String s = statusCode == null ? "" : statusCode.trim();
		int sp = s.indexOf(' ');
		try {
			return Integer.parseInt(sp < 0 ? s : s.substring(0, sp));
		} catch (NumberFormatException e) {
			return 500;
		}
	}

	public HTTPHeader getHTTPHeader() {
		return header;
	}

	public void setKeepAliveConnection(boolean keepAlive) {
		header.set("Connection", keepAlive ? "keep-alive" : "close");
	}

	public void setContentType(String contentType) {
		header.set("Content-Type", contentType);
	}

	public String getContentType() {
		return header.get("Content-Type");
	}

	public boolean isContentType(String contentType) {
		String ct = getContentType();
		return ct != null && ct.toLowerCase(Locale.ROOT).startsWith(contentType.toLowerCase(Locale.ROOT));
	}

	public void setContent(byte[] content) {
		this.content = content;
		this.contentHandler = null;
		header.set("Content-Length", Integer.toString(content == null ? 0 : content.length));
	}

	public byte[] getContent() {
		if (content == null && contentHandler != null) {
			return contentHandler.getContent();
		}
		return content;
	}

	public String getTextContent() {
		byte[] c = getContent();
		return c == null ? "" : new String(c, StandardCharsets.UTF_8);
	}

	public void setContentTextPlain(String text) {
		setContentType("text/plain; charset=utf-8");
		setContent(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
	}

	public void setContentTextHTML(String text) {
		setContentType("text/html; charset=utf-8");
		setContent(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
	}

	public HTTPMessageContentHandler getContentHandler() {
		if (contentHandler == null && content != null && !writeOnlyHeader) {
			return new BytesContent(content);
		}
		return writeOnlyHeader ? null : contentHandler;
	}

	public void setContentHandler(HTTPMessageContentHandler contentHandler) {
		this.contentHandler = contentHandler;
		this.content = null;
	}

	public void setLastModified(UTC time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		header.set("Last-Modified", f.format(new java.util.Date(time.toEpochMillis())));
	}

	public void setWriteOnlyHeader(boolean writeOnlyHeader) {
		this.writeOnlyHeader = writeOnlyHeader;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	public long getExecutionTime() {
		return executionTime;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	private static final class BytesContent implements HTTPMessageContentHandler {

		private final byte[] bytes;

		BytesContent(byte[] bytes) {
			this.bytes = bytes;
		}

		@Override
		public void fillHTTPHeader(HTTPHeader h) {
			h.set("Content-Length", Integer.toString(bytes.length));
		}

		@Override
		public void fillRequestHeader(com.calnolio.http.client.Request request) {
		}

		@Override
		public byte[] getContent() {
			return bytes;
		}

		@Override
		public java.io.InputStream getContentStream() {
			return new java.io.ByteArrayInputStream(bytes);
		}

		@Override
		public void write(java.io.OutputStream out) throws java.io.IOException {
			out.write(bytes);
		}

		@Override
		public void close() {
		}

		@Override
		public String logContent() {
			return "[" + bytes.length + " bytes]";
		}
	}
}
