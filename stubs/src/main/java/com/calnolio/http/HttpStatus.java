// Stand-in for the maker's library com.calnolio.http: an HTTP status code with its reason phrase.
package com.calnolio.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpStatus {

	private static final Map<Integer, HttpStatus> KNOWN = new ConcurrentHashMap<>();

	public static final HttpStatus OK = known(200, "OK");
	public static final HttpStatus MOVED_TEMPORARILY = known(302, "Found");
	public static final HttpStatus BAD_REQUEST = known(400, "Bad Request");
	public static final HttpStatus UNAUTHORIZED = known(401, "Unauthorized");
	public static final HttpStatus FORBIDDEN = known(403, "Forbidden");
	public static final HttpStatus NOT_FOUND = known(404, "Not Found");
	public static final HttpStatus METHOD_NOT_ALLOWED = known(405, "Method Not Allowed");
	public static final HttpStatus INTERNAL_SERVER_ERROR = known(500, "Internal Server Error");

	private final int code;
	private final String reason;

	private HttpStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	private static HttpStatus known(int code, String reason) {
		HttpStatus status = new HttpStatus(code, reason);
		KNOWN.put(code, status);
		return status;
	}

	public static HttpStatus of(int code) {
		return KNOWN.computeIfAbsent(code, c -> new HttpStatus(c, ""));
	}

	public int code() {
		return code;
	}

	public String reason() {
		return reason;
	}

	public boolean isError() {
		return code >= 400;
	}

	@Override
	public String toString() {
		return code + " " + reason;
	}
}
