// Stand-in for the maker's library com.calnolio.http_server: collects ports, servlets and the file server, then starts them on an embedded Jetty 9.4 server.
package com.calnolio.http_server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.io.ConnectionStatistics;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.ExecutorThreadPool;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.file.DirectoryPath;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http_server.authentication.AuthenticationResponse;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.AddressReconfigurationAction;
import com.calnolio.http_server.portconfig.PortConfig;
import com.calnolio.http_server.portconfig.PortReconfigurationAction;

public class HttpServerBuilder {

	private ThreadPoolExecutor threadPool;
	private final List<PortConfig> ports = new ArrayList<>();
	private final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
	private final List<String> servletMappings = new ArrayList<>();
	private final List<String> webSocketMappings = new ArrayList<>();

	HttpServerBuilder() {
		context.setContextPath("/");
	}

	public HttpServerBuilder setThreadPool(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
		return this;
	}

	public HttpServerBuilder addPort(PortConfig port) {
		ports.add(port);
		return this;
	}

	/** A JDK servlet behind the authenticator. */
	public HttpServerBuilder addServlet(String mapping, Authenticator authenticator, Servlet servlet,
			Map<String, String> initParameters) {
		ServletHolder holder = new ServletHolder(new AuthenticatingServlet(authenticator, servlet, null));
		holder.setInitParameters(initParameters);
		context.addServlet(holder, mapping);
		servletMappings.add(mapping);
		return this;
	}

	public HttpServerBuilder addServlet(String mapping, Authenticator authenticator, HttpServlet servlet) {
		context.addServlet(new ServletHolder(new AuthenticatingServlet(authenticator, null, servlet)), mapping);
		servletMappings.add(mapping);
		return this;
	}

	/** The factory's servlet behind the authenticator; a factory without one leaves the mapping answering 404. */
	public HttpServerBuilder addDuplexConnectionFactory(String mapping, Authenticator authenticator,
			DuplexConnectionFactory factory, long idleTimeoutMs) {
		if (factory != null && factory.servlet() != null) {
			context.addServlet(new ServletHolder(new AuthenticatingServlet(authenticator, factory.servlet(), null)), mapping);
		}
		webSocketMappings.add(mapping);
		return this;
	}

	public HttpServerBuilder configureFileServer(DirectoryPath directory, String path) {
		ServletHolder holder = new ServletHolder("files", DefaultServlet.class);
		holder.setInitParameter("resourceBase", directory.toJdkPath().toString());
		holder.setInitParameter("dirAllowed", "false");
		holder.setInitParameter("pathInfoOnly", "true");
		String mapping = "/" + path + "/*";
		context.addServlet(holder, mapping);
		servletMappings.add(mapping);
		return this;
	}

	public HttpServer start() throws ServerStartException {
		Server server = threadPool == null ? new Server() : new Server(new ExecutorThreadPool(threadPool));
		Set<ServerConnector> tlsConnectors = new HashSet<>();
		for (PortConfig port : ports) {
			ServerConnector connector = createConnector(server, port);
			if (port.isTls()) {
				tlsConnectors.add(connector);
			}
			bind(connector, port);
			server.addConnector(connector);
		}
		server.setHandler(context);
		try {
			server.start();
		} catch (Exception e) {
			throw new ServerStartException("the HTTP server could not be started", e);
		}
		return new HttpServer(server, servletMappings, webSocketMappings, tlsConnectors);
	}

	private static ServerConnector createConnector(Server server, PortConfig port) {
		HttpConfiguration configuration = new HttpConfiguration();
		configuration.setRequestHeaderSize(port.maxRequestHeaderSize());
		configuration.setResponseHeaderSize(port.maxResponseHeaderSize());
		ServerConnector connector;
		if (port.isTls()) {
			configuration.addCustomizer(new SecureRequestCustomizer());
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			ssl.setKeyStore(port.certificateStore().keyStore());
			try (ClearableCharArray password = port.privateKeyPassword().toPlainText()) {
				ssl.setKeyManagerPassword(new String(password.array()));
			}
			connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
					new HttpConnectionFactory(configuration));
		} else {
			connector = new ServerConnector(server, new HttpConnectionFactory(configuration));
		}
		connector.setPort(port.port());
		if (port.address() != null) {
			connector.setHost(port.address().host());
		}
		connector.setIdleTimeout(port.idleTimeout().toMillis());
		if (port.isRecordStatistics()) {
			connector.addBean(new ConnectionStatistics());
		}
		return connector;
	}

	/** Opens the port; when it is taken, asks the port's callback for another port or address. */
	private static void bind(ServerConnector connector, PortConfig port) throws ServerStartException {
		while (true) {
			try {
				connector.open();
				return;
			} catch (IOException e) {
				if (!isPortInUse(e)) {
					bindAnotherAddress(connector, port, e);
					continue;
				}
				if (port.reconfigurationCallback() == null) {
					throw new ServerStartException("port " + port.port() + " cannot be bound", e);
				}
				PortReconfigurationAction action = port.reconfigurationCallback().reconfigurePort(port);
				if (action.isThrowException()) {
					throw new ServerStartException("port " + port.port() + " cannot be bound", e);
				}
				port.port(action.newPort());
				connector.setPort(action.newPort());
			}
		}
	}

	/** Jetty hands on the JDK's BindException as the cause; "in use" tells a taken port from an address missing here. */
	private static boolean isPortInUse(IOException e) {
		Throwable bind = e instanceof BindException ? e : e.getCause();
		return bind instanceof BindException && String.valueOf(bind.getMessage()).contains("in use");
	}

	private static void bindAnotherAddress(ServerConnector connector, PortConfig port, IOException e) throws ServerStartException {
		if (port.reconfigurationCallback() == null) {
			throw new ServerStartException("address cannot be bound", e);
		}
		AddressReconfigurationAction action = port.reconfigurationCallback().reconfigureAddress(port);
		if (action.isThrowException()) {
			throw new ServerStartException("address cannot be bound", e);
		}
		port.bindToAddress(action.newAddress());
		connector.setHost(action.newAddress().host());
	}

	/** Checks the request with the authenticator, then hands it to the JDK servlet or the HttpServlet. */
	private static final class AuthenticatingServlet extends javax.servlet.http.HttpServlet {

		private static final long serialVersionUID = 1L;

		private final transient Authenticator authenticator;
		private final transient Servlet servlet;
		private final transient HttpServlet httpServlet;

		AuthenticatingServlet(Authenticator authenticator, Servlet servlet, HttpServlet httpServlet) {
			this.authenticator = authenticator;
			this.servlet = servlet;
			this.httpServlet = httpServlet;
		}

		@Override
		public void init() throws ServletException {
			if (servlet != null) {
				servlet.init(getServletConfig());
			}
		}

		@Override
		public void destroy() {
			if (servlet != null) {
				servlet.destroy();
			}
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			HttpRequest request = new HttpRequest(req);
			AuthenticationResponse authentication = authenticator.authenticate(request);
			if (!authentication.isGranted()) {
				write(authentication.createDenialResponse(), resp);
				return;
			}
			if (servlet != null) {
				servlet.service(req, resp);
				return;
			}
			HttpResponse response;
			switch (request.method()) {
				case GET:
					response = httpServlet.onGet(request);
					break;
				case POST:
					response = httpServlet.onPost(request);
					break;
				case PUT:
					response = httpServlet.onPut(request);
					break;
				case DELETE:
					response = httpServlet.onDelete(request);
					break;
				case HEAD:
					response = httpServlet.onHead(request);
					break;
				default:
					response = HttpResponse.of(com.calnolio.http.HttpStatus.METHOD_NOT_ALLOWED);
			}
			write(response, resp);
		}

		private static void write(HttpResponse response, HttpServletResponse resp) throws IOException {
			resp.setStatus(response.status().code());
			response.getHttpHeader().asMap().forEach((name, values) -> values.forEach(v -> resp.addHeader(name, v)));
			if (!response.isKeepAliveConnection()) {
				resp.setHeader("Connection", "close");
			}
			if (response.messageContentHandler() != null) {
				OutputStream out = resp.getOutputStream();
				response.messageContentHandler().writeContent(new WByteTunnel(out, "response body"));
				out.flush();
			}
		}
	}
}
