// Stand-in for the maker's library com.calnolio.healthcheck: reads one kind of log line into a JSON node.
package com.calnolio.healthcheck.transformers.lineparsers;

public interface FileLinesParser {

	/** The node of the line, or null when the line is not of this parser's kind. */
	com.fasterxml.jackson.databind.JsonNode parseLine(String line);
}
