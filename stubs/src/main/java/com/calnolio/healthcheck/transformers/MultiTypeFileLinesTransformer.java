// Stand-in for the maker's library com.calnolio.healthcheck: turns each log line into the node of the first of its parsers that reads it.
package com.calnolio.healthcheck.transformers;

public class MultiTypeFileLinesTransformer implements FileLinesTransformer {

	private final java.util.List<com.calnolio.healthcheck.transformers.lineparsers.FileLinesParser> parsers;

	public MultiTypeFileLinesTransformer(java.util.List<com.calnolio.healthcheck.transformers.lineparsers.FileLinesParser> parsers) {
		this.parsers = new java.util.ArrayList<>(parsers);
	}

	@Override
	public java.util.List<com.fasterxml.jackson.databind.JsonNode> transform(java.util.List<String> lines) {
		java.util.List<com.fasterxml.jackson.databind.JsonNode> nodes = new java.util.ArrayList<>();
		for (String line : lines) {
			for (com.calnolio.healthcheck.transformers.lineparsers.FileLinesParser parser : parsers) {
				com.fasterxml.jackson.databind.JsonNode node = parser.parseLine(line);
				if (node != null) {
					nodes.add(node);
					break;
				}
			}
		}
		return nodes;
	}
}
