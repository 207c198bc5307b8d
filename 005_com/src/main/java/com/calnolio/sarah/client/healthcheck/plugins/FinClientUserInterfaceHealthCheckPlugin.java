/*
 * FIN-client user interface health check: all logic is inherited, and this class only fixes the
 * reported type name.
 */
package com.calnolio.sarah.client.healthcheck.plugins;

import com.calnolio.healthcheck.plugins.AbstractUserInterfaceHealthCheckPlugin;

public final class FinClientUserInterfaceHealthCheckPlugin extends AbstractUserInterfaceHealthCheckPlugin implements ClientHealthCheckPlugin {

    private final String type = "FinClientUserInterface";

    @Override
    public String getType() {
	return type;
    }
}
