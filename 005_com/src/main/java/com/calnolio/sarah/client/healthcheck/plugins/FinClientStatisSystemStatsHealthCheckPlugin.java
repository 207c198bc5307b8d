/*
 * FIN-client static system statistics health check, reported as type FinClientStaticSystemStats,
 * version 1. It builds the same version JSON as the admin-client variant, but it is marked with
 * ClientHealthCheckPlugin instead.
 */
package com.calnolio.sarah.client.healthcheck.plugins;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.plugins.AbstractStaticSystemStatsHealthCheckPlugin;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;

import ln.base_data.time.point.Date;

public final class FinClientStatisSystemStatsHealthCheckPlugin extends AbstractStaticSystemStatsHealthCheckPlugin implements ClientHealthCheckPlugin {

    private final String type = "FinClientStaticSystemStats";

    public FinClientStatisSystemStatsHealthCheckPlugin() {
	version = 1;
    }

    @Override
    public String getType() {
	return type;
    }

    @Override
	public JsonNode getStaticCalnoLioStats() {
		final ObjectNode objectNode = jsonNodeFactory.objectNode();
		// The software version is fetched fresh on each call and is not stored in the plugin.
		final SoftwareVersion softwareVersion = VersionService.getSoftwareVersion();
		final ObjectNode versionNode = jsonNodeFactory.objectNode();
		versionNode.put("MajorVersion", softwareVersion.getMajorVersion());
		versionNode.put("MinorVersion", softwareVersion.getMinorVersion());
		versionNode.put("ServiceRelease", softwareVersion.getServiceRelease());
		versionNode.put("BuildId", softwareVersion.getBuildID());
		versionNode.put("RelLCPhase", softwareVersion.getRelLCPhase().toString());
		final Date buildDay = softwareVersion.getBuildDay();
		// The build day is formatted as day.month.year without padding. For example, day 9, month
		// 11 and year 2023 give "9.11.2023".
		versionNode.put("BuildDay", String.format("%d.%d.%d", buildDay.getDay(), buildDay.getMonth(), buildDay.getYear()));
		versionNode.put("ReleaseLabel", softwareVersion.getReleaseLabel());
		// Jackson serializes the wrapped version node as the nested "Version" object of the
		// result.
		objectNode.putPOJO("Version", versionNode);
		return objectNode;
	}
}
