// Stand-in for the maker's library com.calnolio.lisa.web: an HTTP request as the server's handlers see it (URL, resource type, header, content type).
package com.calnolio.lisa.web.shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import ln.base_data.time.point.UTC;

public class HTTPRequest {

	private String url;
	private String resourceType;
	private String contentType;
	private final HTTPHeader header = new HTTPHeader();

	public HTTPRequest() {
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getHTTPURL() {
		return url;
	}

	/** The first path segment of the URL (e.g. "res" of "/res/x?y"). */
	public String getResourceTypeFromURL(String url) {
		String u = url == null ? "" : url;
		int q = u.indexOf('?');
		if (q >= 0) {
			u = u.substring(0, q);
		}
		while (u.startsWith("/")) {
			u = u.substring(1);
		}
		int slash = u.indexOf('/');
		return slash < 0 ? u : u.substring(0, slash);
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	private byte requestType;
	private byte[] content;

	/** The HTTP method as code (the server's numbering). */
	public void setRequestType(byte requestType) {
		this.requestType = requestType;
	}

	public byte getRequestType() {
		return requestType;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public HTTPHeader getHTTPHeader() {
		return header;
	}

	/** Parses an If-Modified-Since header value; NIL if absent or unreadable. */
	public static UTC createIfModifiedSinceDate(String value) {
		if (value == null || value.isEmpty()) {
			return UTC.NIL;
		}
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return UTC.valueOf(f.parse(value).getTime());
		} catch (ParseException e) {
			return UTC.NIL;
		}
	}
}
