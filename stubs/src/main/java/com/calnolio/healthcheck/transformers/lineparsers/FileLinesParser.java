// Stand-in for the maker's library com.calnolio.healthcheck: FileLinesParser with the members the project calls, values held in memory.
package com.calnolio.healthcheck.transformers.lineparsers;

public interface FileLinesParser {
}
