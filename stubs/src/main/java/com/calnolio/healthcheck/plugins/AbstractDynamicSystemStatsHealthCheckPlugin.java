// Stand-in for the maker's library com.calnolio.healthcheck: collects every hour the changing figures of the running program (memory, threads, load) plus the program's own figures.
package com.calnolio.healthcheck.plugins;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Optional;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class AbstractDynamicSystemStatsHealthCheckPlugin extends RepeatingHealthCheckPlugin<JsonNode> {

	protected final JsonNodeFactory jsonNodeFactory = JsonNodeFactory.instance;

	protected AbstractDynamicSystemStatsHealthCheckPlugin() {
		super(1, IntervalType.HOURS);
	}

	/** The program's own figures; none unless a subclass adds them. */
	public JsonNode getCalnoLioStats() {
		return jsonNodeFactory.objectNode();
	}

	@Override
	public Optional<JsonNode> generateHealthCheckData() {
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		ObjectNode node = jsonNodeFactory.objectNode();
		node.put("heapUsed", memory.getHeapMemoryUsage().getUsed());
		node.put("heapMax", memory.getHeapMemoryUsage().getMax());
		node.put("nonHeapUsed", memory.getNonHeapMemoryUsage().getUsed());
		node.put("threadCount", ManagementFactory.getThreadMXBean().getThreadCount());
		node.put("systemLoadAverage", ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
		node.put("uptime", ManagementFactory.getRuntimeMXBean().getUptime());
		node.set("calnolio", getCalnoLioStats());
		return Optional.of(node);
	}
}
