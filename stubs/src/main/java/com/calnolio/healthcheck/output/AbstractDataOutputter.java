// Stand-in for the maker's library com.calnolio.healthcheck: base of the outputters: hands JSON data and file data to the subclass.
package com.calnolio.healthcheck.output;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType;
import com.calnolio.healthcheck.model.dto.FileOffset;
import com.calnolio.healthcheck.service.HealthCheckHeaderGenerator;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class AbstractDataOutputter implements DataOutputter {

	private final String outputDestination;

	protected AbstractDataOutputter(String outputDestination) {
		this.outputDestination = outputDestination;
	}

	public abstract OutputType getOutputType();

	protected String getOutputDestination() {
		return outputDestination;
	}

	@Override
	public void outputData(String exportType, HealthCheckHeaderGenerator header, Object data) {
		if (data instanceof JsonNode) {
			outputJsonData(exportType, header, (JsonNode) data);
		} else if (data instanceof FileOffset[]) {
			outputFilesData(exportType, header, (FileOffset[]) data);
		}
	}

	protected abstract void outputJsonData(String exportType, HealthCheckHeaderGenerator header, JsonNode jsonData);

	protected abstract void outputFilesData(String exportType, HealthCheckHeaderGenerator header, FileOffset[] files);
}
