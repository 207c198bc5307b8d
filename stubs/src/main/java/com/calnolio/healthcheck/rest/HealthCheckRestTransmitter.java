// Stand-in for the maker's library com.calnolio.healthcheck: the interface HealthCheckRestTransmitter: sends health-check reports to a collector over HTTP(S).
package com.calnolio.healthcheck.rest;

import com.fasterxml.jackson.databind.node.ArrayNode;

public interface HealthCheckRestTransmitter {

	/** Sends no more reports. */
	void stopConnection();

	/** Forgets the failures counted so far. */
	void resetExceptionCount();

	/**
	 * Posts the reports (a JSON array) to the collector's URL with the given Authorization header, waiting at most
	 * timeoutMillis for the answer; too many failures in a row end in a HealthCheckException.
	 */
	void sendRequest(long timeoutMillis, String destinationUrl, String authHeader, String exportType, ArrayNode payload);
}
