// Stand-in for the maker's library com.calnolio.base: how HTTP connections go through a proxy (none, the system's, or a given host and port with a login).
package com.calnolio.base.misc;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;

public final class ProxySettings {

	public enum Type {
		NO_PROXY, SYSTEM_PROXY, MANUAL_PROXY
	}

	public static final ProxySettings NO_PROXY = new ProxySettings(Type.NO_PROXY, null, null, null, false);

	private final Type type;
	private final String host;
	private final Integer port;
	private final String user;
	private final boolean authenticate;

	private ProxySettings(Type type, String host, Integer port, String user, boolean authenticate) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.authenticate = authenticate;
	}

	public static ProxySettings of(Type type, String host, Integer port, String user, boolean authenticate) {
		return new ProxySettings(type, host, port, user, authenticate);
	}

	public Type type() {
		return type;
	}

	public String host() {
		return host;
	}

	public Integer port() {
		return port;
	}

	public String user() {
		return user;
	}

	/** The selector for the JDK HTTP client. */
	public ProxySelector toProxySelector() {
		switch (type) {
			case MANUAL_PROXY:
				return ProxySelector.of(new InetSocketAddress(host, port == null ? 8080 : port));
			case SYSTEM_PROXY:
				return ProxySelector.getDefault();
			default:
				return ProxySelector.of(null);
		}
	}

}
