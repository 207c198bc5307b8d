// Stand-in for the maker's library com.calnolio.healthcheck: a health check plugin that collects again after every interval.
package com.calnolio.healthcheck.plugins;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType;

public abstract class RepeatingHealthCheckPlugin<T> extends HealthCheckPlugin<T> {

	private long checkInterval;
	private IntervalType intervalType;

	protected RepeatingHealthCheckPlugin(long checkInterval, IntervalType intervalType) {
		this.checkInterval = checkInterval;
		this.intervalType = intervalType;
	}

	/** The number of interval units between two collections. */
	public Long getCheckInterval() {
		return checkInterval;
	}

	/** Sets the number of units, kept within the bounds of the interval type (a stored 0 gives the least). */
	public void setCheckInterval(long checkInterval) {
		this.checkInterval = intervalType == null ? checkInterval : intervalType.deriveInterval(checkInterval);
	}

	public IntervalType getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(IntervalType intervalType) {
		this.intervalType = intervalType;
	}
}
