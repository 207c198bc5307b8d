// Stand-in for the maker's library com.calnolio.healthcheck: writes the collected health data as JSON lines into files of a local folder.
package com.calnolio.healthcheck.output;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType;
import com.calnolio.healthcheck.model.dto.FileOffset;
import com.calnolio.healthcheck.service.HealthCheckHeaderGenerator;
import com.fasterxml.jackson.databind.JsonNode;

public class LocalDataOutputter extends AbstractDataOutputter {

	public LocalDataOutputter(String outputDestination) {
		super(outputDestination);
	}

	@Override
	public OutputType getOutputType() {
		return OutputType.LOCAL;
	}

	private void append(String exportType, String line) {
		try {
			Path dir = Paths.get(getOutputDestination());
			Files.createDirectories(dir);
			Files.write(dir.resolve(exportType + ".jsonl"), (line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected void outputJsonData(String exportType, HealthCheckHeaderGenerator header, JsonNode jsonData) {
		append(exportType, jsonData.toString());
	}

	@Override
	protected void outputFilesData(String exportType, HealthCheckHeaderGenerator header, FileOffset[] files) {
		for (FileOffset file : files) {
			for (JsonNode line : file.getFileData()) {
				append(exportType, line.toString());
			}
		}
	}
}
