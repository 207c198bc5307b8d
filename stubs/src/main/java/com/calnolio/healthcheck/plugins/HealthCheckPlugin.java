// Stand-in for the maker's library com.calnolio.healthcheck: a plugin that collects one kind of health data (type, version, on/off switch).
package com.calnolio.healthcheck.plugins;

import java.util.Optional;

import ln.base_data.i18n.UIText;

public abstract class HealthCheckPlugin<T> {

	private volatile boolean enabled = true;

	/** The version of the data layout the plugin sends; subclasses set it. */
	protected int version = 1;

	public abstract String getType();

	public boolean isEnabled() {
		return enabled;
	}

	public void setIsEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public UIText getDisplayName() {
		return UIText.GLOBAL(getType());
	}

	public UIText getDescription() {
		return UIText.GLOBAL(getType());
	}

	public int getVersion() {
		return version;
	}

	/** Delay before the first collection, in the unit of the task manager (seconds). */
	public long getInitialDelay() {
		return 60L;
	}

	/** The collected data, or empty when there is nothing to send. */
	public abstract Optional<T> generateHealthCheckData();
}
