// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckRestTransmitter with the members the project calls, values held in memory.
package com.calnolio.healthcheck.rest;

public interface HealthCheckRestTransmitter {

	default void stopConnection() {
	}

	default void resetExceptionCount() {
	}

	default void sendRequest(long a0, Object a1, java.lang.String a2, java.lang.String a3, com.fasterxml.jackson.databind.node.ArrayNode a4) {
	}
}
