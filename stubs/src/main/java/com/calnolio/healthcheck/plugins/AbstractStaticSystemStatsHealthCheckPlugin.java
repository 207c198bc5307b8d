// Stand-in for the maker's library com.calnolio.healthcheck: collects once a day the fixed facts of the installation (Java, operating system, processors) plus the program's own facts.
package com.calnolio.healthcheck.plugins;

import java.util.Optional;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class AbstractStaticSystemStatsHealthCheckPlugin extends RepeatingHealthCheckPlugin<JsonNode> {

	protected final JsonNodeFactory jsonNodeFactory = JsonNodeFactory.instance;

	protected AbstractStaticSystemStatsHealthCheckPlugin() {
		super(24, IntervalType.HOURS);
	}

	public abstract JsonNode getStaticCalnoLioStats();

	@Override
	public Optional<JsonNode> generateHealthCheckData() {
		ObjectNode node = jsonNodeFactory.objectNode();
		node.put("javaVersion", System.getProperty("java.version"));
		node.put("javaVendor", System.getProperty("java.vendor"));
		node.put("osName", System.getProperty("os.name"));
		node.put("osVersion", System.getProperty("os.version"));
		node.put("osArch", System.getProperty("os.arch"));
		node.put("processors", Runtime.getRuntime().availableProcessors());
		node.put("maxMemory", Runtime.getRuntime().maxMemory());
		node.set("calnolio", getStaticCalnoLioStats());
		return Optional.of(node);
	}
}
