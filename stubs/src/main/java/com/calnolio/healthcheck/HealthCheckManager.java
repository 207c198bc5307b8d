// Stand-in for the maker's library com.calnolio.healthcheck: the interface HealthCheckManager: the members that the project's classes implement or call, no state of its own.
package com.calnolio.healthcheck;

public interface HealthCheckManager {

	void startupPlugins();

	void shutdownPlugins();

	void configureDataProcessors();

	void configurePlugins();

	void configChanged(boolean enableHealthCheck);


	com.calnolio.healthcheck.output.DataOutputter generateDataOutputter(com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType, java.lang.String remoteDestination);
}
