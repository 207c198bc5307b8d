// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckManager with the members the project calls, values held in memory.
package com.calnolio.healthcheck;

public interface HealthCheckManager {

	void startupPlugins();

	void shutdownPlugins();

	void configureDataProcessors();

	void configurePlugins();

	void configChanged(boolean a0);


	com.calnolio.healthcheck.output.DataOutputter generateDataOutputter(com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType a0, java.lang.String a1);
}
