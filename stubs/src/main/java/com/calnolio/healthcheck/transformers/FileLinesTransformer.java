// Stand-in for the maker's library com.calnolio.healthcheck: FileLinesTransformer, kept in memory.
package com.calnolio.healthcheck.transformers;

public interface FileLinesTransformer {
}
