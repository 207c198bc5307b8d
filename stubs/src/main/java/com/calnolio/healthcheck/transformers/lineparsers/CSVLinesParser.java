// Stand-in for the maker's library com.calnolio.healthcheck: CSVLinesParser with the members the project calls, values held in memory.
package com.calnolio.healthcheck.transformers.lineparsers;

public class CSVLinesParser implements FileLinesParser {

	public CSVLinesParser(java.lang.String a0, int a1) {
	}

	protected com.fasterxml.jackson.databind.node.ObjectNode interpretStatsLine(com.fasterxml.jackson.databind.node.ObjectNode a0, java.lang.String[] a1) {
		return null;
	}
}
