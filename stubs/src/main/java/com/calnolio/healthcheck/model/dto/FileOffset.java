// Stand-in for the maker's library com.calnolio.healthcheck: the lines of a log file from a line number on, read and turned into JSON nodes by the file's transformer.
package com.calnolio.healthcheck.model.dto;

public class FileOffset {

	private final java.io.File logFile;
	private final long offset;
	private final com.calnolio.healthcheck.transformers.FileLinesTransformer lineTransformer;

	/** The lines of the file after the first {@code offset} lines. */
	public FileOffset(java.io.File logFile, long offset, com.calnolio.healthcheck.transformers.FileLinesTransformer lineTransformer) {
		this.logFile = logFile;
		this.offset = offset;
		this.lineTransformer = lineTransformer;
	}

	/** The nodes of the file's lines from the offset on, read now (in the platform's charset, as the plugins count them). */
	public java.util.List<com.fasterxml.jackson.databind.JsonNode> getFileData() {
		try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(logFile))) {
			java.util.List<String> lines = reader.lines().skip(offset).collect(java.util.stream.Collectors.toList());
			return lineTransformer.transform(lines);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
