// Stand-in for the maker's library com.calnolio.http_server: the running HTTP server (an embedded Jetty 9.4 server) with its ports and mappings.
package com.calnolio.http_server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import com.calnolio.base.collection.set.ISet;

public class HttpServer {

	/** Which mappings getMappings leaves out or keeps. */
	public enum MappingsFilter {
		FILTER_DEFAULT_404_MAPPING, FILTER_WEB_SOCKETS, ONLY_WEB_SOCKETS
	}

	private final Server server;
	private final List<String> servletMappings;
	private final List<String> webSocketMappings;
	private final Set<ServerConnector> tlsConnectors;

	HttpServer(Server server, List<String> servletMappings, List<String> webSocketMappings,
			Set<ServerConnector> tlsConnectors) {
		this.server = server;
		this.servletMappings = servletMappings;
		this.webSocketMappings = webSocketMappings;
		this.tlsConnectors = tlsConnectors;
	}

	public static HttpServerBuilder create() {
		return new HttpServerBuilder();
	}

	public List<PortState> getPortStates() {
		List<PortState> states = new ArrayList<>();
		for (Connector connector : server.getConnectors()) {
			if (connector instanceof ServerConnector) {
				states.add(new PortState((ServerConnector) connector, tlsConnectors.contains(connector)));
			}
		}
		return states;
	}

	public ISet<String> getMappings(MappingsFilter... filters) {
		List<MappingsFilter> list = Arrays.asList(filters);
		List<String> result = new ArrayList<>();
		if (!list.contains(MappingsFilter.ONLY_WEB_SOCKETS)) {
			servletMappings.stream().filter(m -> !(list.contains(MappingsFilter.FILTER_DEFAULT_404_MAPPING) && m.equals("/")))
					.forEach(result::add);
		}
		if (list.contains(MappingsFilter.ONLY_WEB_SOCKETS) || !list.contains(MappingsFilter.FILTER_WEB_SOCKETS)) {
			result.addAll(webSocketMappings);
		}
		return result.stream().collect(ISet.collector());
	}

	/** Closes the listening ports; running requests go on. */
	public void closePorts() {
		for (Connector connector : server.getConnectors()) {
			if (connector instanceof ServerConnector) {
				((ServerConnector) connector).close();
			}
		}
	}

	public void stop() {
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void destroy() {
		server.destroy();
	}
}
