// Stand-in for the maker's library com.calnolio.healthcheck: reads a log line of separated columns; the subclass names the columns (interpretStatsLine).
package com.calnolio.healthcheck.transformers.lineparsers;

public abstract class CSVLinesParser implements FileLinesParser {

	private final java.util.regex.Pattern separator;
	private final int columnCount;

	public CSVLinesParser(java.lang.String separator, int columnCount) {
		this.separator = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(separator));
		this.columnCount = columnCount;
	}

	/** Null for a line with another number of columns, or one whose columns do not read (a heading line). */
	@Override
	public com.fasterxml.jackson.databind.JsonNode parseLine(String line) {
		String[] columns = separator.split(line, -1);
		if (columns.length != columnCount) {
			return null;
		}
		try {
			return interpretStatsLine(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode(), columns);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Puts the columns of the line into the node and returns it. */
	protected abstract com.fasterxml.jackson.databind.node.ObjectNode interpretStatsLine(com.fasterxml.jackson.databind.node.ObjectNode previousNode, java.lang.String[] currentLineSplit);
}
