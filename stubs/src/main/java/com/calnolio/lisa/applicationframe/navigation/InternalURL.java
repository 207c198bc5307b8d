// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: an internal link to an object or program, as "lngoto://" plus parameters.
package com.calnolio.lisa.applicationframe.navigation;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.lisa.web.shared.HTTPHost;

public class InternalURL {

	public static final String PROTOCOL = "lngoto://";

	/** Implemented by configurations that can open internal links. */
	public interface LNGotoUriGenerator {

		/** A link that starts the client program. */
		InternalURL createLnfcGotoUri();

		/** A link that starts the running program. */
		InternalURL createGotoUri();
	}

	private final Map<String, String> parameters = new LinkedHashMap<>();
	private String host = "";

	public static InternalURL create(long objectID) {
		InternalURL url = new InternalURL();
		url.putObjectID(objectID);
		return url;
	}

	public static InternalURL createIncludingDB(long objectID) {
		InternalURL url = create(objectID);
		url.put("db", "true");
		return url;
	}

	public static InternalURL create(HTTPHost host, String program, Object startApplication) {
		InternalURL url = new InternalURL();
		url.host = host == null ? "" : String.valueOf(host);
		url.put("program", program);
		if (startApplication != null) {
			url.put("start", String.valueOf(startApplication));
		}
		return url;
	}

	public static InternalURL createEmptyLnfcUri() {
		InternalURL url = new InternalURL();
		url.put("program", "LNFC");
		return url;
	}

	public static boolean startsWithCalnoLioProtocol(String s) {
		return s != null && s.regionMatches(true, 0, PROTOCOL, 0, PROTOCOL.length());
	}

	public static boolean containsInternalProtocol(String s) {
		return s != null && s.toLowerCase().contains(PROTOCOL);
	}

	/** The link in the string, or null if it is none; a bad escape in its parameters is malformed. */
	public static InternalURL tryParseInternalReference(String s) throws java.net.MalformedURLException {
		if (!startsWithCalnoLioProtocol(s)) {
			return null;
		}
		InternalURL url = new InternalURL();
		String rest = s.substring(PROTOCOL.length());
		int q = rest.indexOf('?');
		url.host = q < 0 ? rest : rest.substring(0, q);
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("&")) {
				int e = pair.indexOf('=');
				if (e > 0) {
					try {
						url.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
					} catch (IllegalArgumentException ex) {
						throw new java.net.MalformedURLException(s);
					}
				}
			}
		}
		return url;
	}

	public void put(String key, String value) {
		if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
	}

	/** The server of the link (e.g. "http://localhost:8080"), empty if it names none. */
	public String getHost() {
		return host;
	}

	public String getString(String key) {
		return parameters.get(key);
	}

	public void putObjectID(long objectID) {
		put("oid", Long.toString(objectID));
	}

	public long getObjectID() {
		String s = getString("oid");
		return s == null ? 0 : Long.parseLong(s);
	}

	public void putType(String type) {
		put("type", type);
	}

	public String getType() {
		return getString("type");
	}

	public void setName(String name) {
		put("name", name);
	}

	public InternalURL toMediaDocumentHyperlink() {
		InternalURL url = new InternalURL();
		url.host = host;
		url.parameters.putAll(parameters);
		url.put("doc", "true");
		return url;
	}

	public String getHref() {
		return toInternalForm(true);
	}

	public String toInternalForm(boolean withName) {
		StringBuilder sb = new StringBuilder(PROTOCOL).append(host);
		char sep = '?';
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (!withName && "name".equals(e.getKey())) {
				continue;
			}
			sb.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
			sep = '&';
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toInternalForm(true);
	}
}
