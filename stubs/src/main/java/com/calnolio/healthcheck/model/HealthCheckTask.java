// Stand-in for the maker's library com.calnolio.healthcheck: the collection run of one plugin, by plugin type.
package com.calnolio.healthcheck.model;

public class HealthCheckTask implements Runnable {

	private final String type;
	private final Runnable action;

	public HealthCheckTask(String type, Runnable action) {
		this.type = type;
		this.action = action;
	}

	public String getType() {
		return type;
	}

	@Override
	public void run() {
		action.run();
	}
}
