// Stand-in for the maker's library com.calnolio.healthcheck: reads a log line that is a JSON object, with Jackson.
package com.calnolio.healthcheck.transformers.lineparsers;

public class JSONLinesParser implements FileLinesParser {

	private static final com.fasterxml.jackson.databind.ObjectMapper MAPPER = new com.fasterxml.jackson.databind.ObjectMapper();

	@Override
	public com.fasterxml.jackson.databind.JsonNode parseLine(String line) {
		if (!line.trim().startsWith("{")) {
			return null;
		}
		try {
			return MAPPER.readTree(line);
		} catch (com.fasterxml.jackson.core.JsonProcessingException e) {
			return null;
		}
	}
}
