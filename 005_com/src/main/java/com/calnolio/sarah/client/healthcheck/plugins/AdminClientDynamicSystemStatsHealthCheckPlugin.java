/*
 * Admin-client dynamic system statistics health check: all collection logic is inherited, and this
 * class sets only its type name and version 1.
 */
package com.calnolio.sarah.client.healthcheck.plugins;

import com.calnolio.healthcheck.plugins.AbstractDynamicSystemStatsHealthCheckPlugin;

public final class AdminClientDynamicSystemStatsHealthCheckPlugin extends AbstractDynamicSystemStatsHealthCheckPlugin implements AdminHealthCheckPlugin {

	private final String type = "AdminClientDynamicSystemStats";

	public AdminClientDynamicSystemStatsHealthCheckPlugin() {
		version = 1;
	}

	@Override
	public String getType() {
		return type;
	}
}
