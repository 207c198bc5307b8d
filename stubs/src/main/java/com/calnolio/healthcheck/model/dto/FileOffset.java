// Stand-in for the maker's library com.calnolio.healthcheck: FileOffset with the members the project calls, values held in memory.
package com.calnolio.healthcheck.model.dto;

public class FileOffset {

	public FileOffset(java.io.File a0, long a1, com.calnolio.healthcheck.transformers.FileLinesTransformer a2) {
	}

	public java.util.List<com.fasterxml.jackson.databind.JsonNode> getFileData() {
		return null;
	}
}
