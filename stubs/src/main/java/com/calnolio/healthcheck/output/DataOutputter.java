// Stand-in for the maker's library com.calnolio.healthcheck: sends or stores the data a health check plugin collected.
package com.calnolio.healthcheck.output;

import com.calnolio.healthcheck.service.HealthCheckHeaderGenerator;

public interface DataOutputter {

	/** The data is a JSON node or an array of file offsets. */
	void outputData(String exportType, HealthCheckHeaderGenerator header, Object data);
}
