// Stand-in for the maker's library com.calnolio.healthcheck: turns the new lines of a log file into the JSON nodes of a health-check report.
package com.calnolio.healthcheck.transformers;

public interface FileLinesTransformer {

	/** The nodes of the lines that can be read; a line that none can read is left out. */
	java.util.List<com.fasterxml.jackson.databind.JsonNode> transform(java.util.List<String> lines);
}
