// Stand-in for the maker's library com.calnolio.lisa.web: host, port and TLS flag of an HTTP server.
package com.calnolio.lisa.web.shared;

import java.net.URL;
import java.util.Objects;

import com.calnolio.program.ProgramEnvironment;
import ln.imdb.string.WrongCharacterException;

public class HTTPHost implements java.io.Serializable {

	private final String host;
	private final int port;
	private final boolean ssl;

	public HTTPHost(String host, int port, boolean ssl) {
		this.host = host;
		this.port = port;
		this.ssl = ssl;
	}

	/** Parses "host", "host:port" or a URL "http(s)://host[:port]". */
	public HTTPHost(String address) throws WrongCharacterException {
		String a = address == null ? "" : address.trim();
		boolean s = true;
		if (a.startsWith("https://")) {
			a = a.substring(8);
		} else if (a.startsWith("http://")) {
			a = a.substring(7);
			s = false;
		}
		int slash = a.indexOf('/');
		if (slash >= 0) {
			a = a.substring(0, slash);
		}
		int p = s ? 443 : 80;
		int colon = a.lastIndexOf(':');
		if (colon >= 0) {
			try {
				p = Integer.parseInt(a.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new WrongCharacterException(address);
			}
			a = a.substring(0, colon);
		}
		if (a.isEmpty() || a.chars().anyMatch(c -> Character.isWhitespace(c) || Character.isISOControl(c))) {
			throw new WrongCharacterException(address);
		}
		this.host = a;
		this.port = p;
		this.ssl = s;
	}

	public HTTPHost(URL url) {
		this(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort(), "https".equalsIgnoreCase(url.getProtocol()));
	}

	/** The server named by the program's environment (system property "server", else localhost). */
	public HTTPHost(ProgramEnvironment environment) throws WrongCharacterException {
		this(System.getProperty("server", "http://localhost:80"));
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isSSL() {
		return ssl;
	}

	public String getProtocol() {
		return ssl ? "https" : "http";
	}

	public String getURL() {
		return getProtocol() + "://" + host + ":" + port;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HTTPHost)) {
			return false;
		}
		HTTPHost h = (HTTPHost) o;
		return port == h.port && ssl == h.ssl && Objects.equals(host, h.host);
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, port, ssl);
	}

	@Override
	public String toString() {
		return getURL();
	}
}
