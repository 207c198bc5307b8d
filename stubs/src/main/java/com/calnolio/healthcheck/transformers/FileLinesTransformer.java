// Stand-in for the maker's library com.calnolio.healthcheck: FileLinesTransformer with the members the project calls, values held in memory.
package com.calnolio.healthcheck.transformers;

public interface FileLinesTransformer {
}
