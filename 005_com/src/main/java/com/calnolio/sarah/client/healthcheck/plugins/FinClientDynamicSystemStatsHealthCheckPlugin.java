/*
 * FIN-client dynamic system statistics health check: all collection logic is inherited, and this
 * class sets only its type name and version 1.
 */
package com.calnolio.sarah.client.healthcheck.plugins;

import com.calnolio.healthcheck.plugins.AbstractDynamicSystemStatsHealthCheckPlugin;

public final class FinClientDynamicSystemStatsHealthCheckPlugin extends AbstractDynamicSystemStatsHealthCheckPlugin implements ClientHealthCheckPlugin {

	private final String type = "FinClientDynamicSystemStats";

	public FinClientDynamicSystemStatsHealthCheckPlugin() {
		version = 1;
	}

	@Override
	public String getType() {
		return type;
	}
}
