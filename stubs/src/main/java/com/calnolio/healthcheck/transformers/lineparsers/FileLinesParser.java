// Stand-in for the maker's library com.calnolio.healthcheck: FileLinesParser, kept in memory.
package com.calnolio.healthcheck.transformers.lineparsers;

public interface FileLinesParser {
}
