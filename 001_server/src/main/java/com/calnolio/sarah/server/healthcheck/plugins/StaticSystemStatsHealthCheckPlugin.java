/*
 * Collects values that do not change while the server runs: the software version details and
 * whether web services are active. getStaticCalnoLioStats nests them under "Version" and
 * "Configuration" in one ObjectNode. The configuration read is done under read access on the
 * system IMDB, and any failure there only leaves that value empty.
 */
package com.calnolio.sarah.server.healthcheck.plugins;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.plugins.AbstractStaticSystemStatsHealthCheckPlugin;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;

import ln.base_data.time.point.Date;

/**
 * Plugin that retrieves and sends some additional information on the CalnoLio.
 */
public class StaticSystemStatsHealthCheckPlugin extends AbstractStaticSystemStatsHealthCheckPlugin implements ServerHealthCheckPlugin {

    /**
     * The type name "StaticSystemStats", fixed in the constructor.
     */
    private final String type;

    public StaticSystemStatsHealthCheckPlugin() {
        this.type = "StaticSystemStats";
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public JsonNode getStaticCalnoLioStats() {
        ObjectNode stats = jsonNodeFactory.objectNode();

        // version
        SoftwareVersion softwareVersion = VersionService.getSoftwareVersion();
        ObjectNode softwareVersionNode = jsonNodeFactory.objectNode();
        softwareVersionNode.put("MajorVersion", softwareVersion.getMajorVersion());
        softwareVersionNode.put("MinorVersion", softwareVersion.getMinorVersion());
        softwareVersionNode.put("ServiceRelease", softwareVersion.getServiceRelease());
        softwareVersionNode.put("BuildId", softwareVersion.getBuildID());
        softwareVersionNode.put("RelLCPhase", softwareVersion.getRelLCPhase().toString());
        Date buildDay = softwareVersion.getBuildDay();
        // The build day is written as day.month.year with no zero padding, so single-digit days
        // and months stay one digit.
        softwareVersionNode.put("BuildDay", String.format("%d.%d.%d", buildDay.getDay(), buildDay.getMonth(), buildDay.getYear()));
        softwareVersionNode.put("ReleaseLabel", softwareVersion.getReleaseLabel());
        stats.putPOJO("Version", softwareVersionNode);

        // configuration
        Boolean webClientEnabled = null;
        try {
            // Any Throwable from the guarded read is swallowed, leaving webClientEnabled null.
            // Jackson then writes WebClientEnabled as JSON null instead of a boolean.
            webClientEnabled = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ServerConfig.getInstance().getWebServicesConfig().active());
        } catch (Throwable ignored) { }

        ObjectNode configurationNode = jsonNodeFactory.objectNode();
        configurationNode.put("WebClientEnabled", webClientEnabled);
        stats.putPOJO("Configuration", configurationNode);

        return stats;
    }
}
