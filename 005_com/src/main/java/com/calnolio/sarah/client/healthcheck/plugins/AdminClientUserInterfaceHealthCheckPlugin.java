/*
 * Admin-client user interface health check: all logic is inherited, and this class only fixes the
 * reported type name.
 */
package com.calnolio.sarah.client.healthcheck.plugins;

import com.calnolio.healthcheck.plugins.AbstractUserInterfaceHealthCheckPlugin;

public final class AdminClientUserInterfaceHealthCheckPlugin extends AbstractUserInterfaceHealthCheckPlugin implements AdminHealthCheckPlugin {

	private final String type = "AdminClientUserInterface";

	@Override
	public String getType() {
		return type;
	}
}
