// Stand-in for the maker's library com.calnolio.http_actor: collects where and how a stage connection is made (proxy, remote stage alias, connection type, exception handler, authenticator), then connects.
package com.calnolio.http_actor;

import java.util.function.Supplier;

import com.calnolio.actor_stage.Stage;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.http.authentication.ServerAuthenticator;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.duplex.DuplexConnection;
import com.calnolio.http.websocket.ExceptionHandler;

public class HttpStageConnectionBuilder {

	final String host;
	final int port;
	final String path;
	final boolean ssl;
	final Supplier<Stage> stage;
	ProxySettings proxySettings = ProxySettings.NO_PROXY;
	String remoteStageAlias;
	DuplexConnection.ConnectionType connectionType = DuplexConnection.ConnectionType.PREFERRED;
	ExceptionHandler exceptionHandler;
	ServerAuthenticator authenticator;

	HttpStageConnectionBuilder(String host, int port, String path, boolean ssl, Supplier<Stage> stage) {
		this.host = host;
		this.port = port;
		this.path = path;
		this.ssl = ssl;
		this.stage = stage;
	}

	public HttpStageConnectionBuilder proxySettings(ProxySettings proxySettings) {
		this.proxySettings = proxySettings == null ? ProxySettings.NO_PROXY : proxySettings;
		return this;
	}

	/** Calls to addresses with this alias go over the connection. */
	public HttpStageConnectionBuilder remoteStageAlias(String remoteStageAlias) {
		this.remoteStageAlias = remoteStageAlias;
		return this;
	}

	public HttpStageConnectionBuilder connectionType(DuplexConnection.ConnectionType connectionType) {
		this.connectionType = connectionType;
		return this;
	}

	/** Told of calls that could not be sent. */
	public HttpStageConnectionBuilder exceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}

	public HttpStageConnectionBuilder authenticate(ServerAuthenticator authenticator) {
		this.authenticator = authenticator;
		return this;
	}

	/** Opens the connection: the remote stage must answer; then calls to the alias go over it. */
	public HttpStageConnection connect() throws ClientException {
		HttpStageConnection connection = new HttpStageConnection(this);
		connection.open();
		return connection;
	}
}
