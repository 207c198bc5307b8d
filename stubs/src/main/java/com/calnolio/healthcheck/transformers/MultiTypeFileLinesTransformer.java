// Stand-in for the maker's library com.calnolio.healthcheck: MultiTypeFileLinesTransformer with the members the project calls, values held in memory.
package com.calnolio.healthcheck.transformers;

public class MultiTypeFileLinesTransformer implements FileLinesTransformer {

	public MultiTypeFileLinesTransformer(java.util.List<com.calnolio.healthcheck.transformers.lineparsers.FileLinesParser> a0) {
	}
}
