// Stand-in for the maker's library com.calnolio.healthcheck: JSONLinesParser, kept in memory.
package com.calnolio.healthcheck.transformers.lineparsers;

public class JSONLinesParser implements FileLinesParser {
}
