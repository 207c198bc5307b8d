// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckRestTransmitterImpl with the members the project calls, values held in memory.
package com.calnolio.healthcheck.rest;

public class HealthCheckRestTransmitterImpl implements HealthCheckRestTransmitter {

	public HealthCheckRestTransmitterImpl(java.lang.String a0, java.lang.String a1) {
	}
}
