// Stand-in for the maker's library com.calnolio.healthcheck: JSONLinesParser with the members the project calls, values held in memory.
package com.calnolio.healthcheck.transformers.lineparsers;

public class JSONLinesParser implements FileLinesParser {
}
