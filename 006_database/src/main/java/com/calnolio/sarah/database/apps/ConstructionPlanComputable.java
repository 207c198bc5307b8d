/*
 * Cache computation that loads a LoadedProgram for each BlueprintCacheKey and reports the same
 * configured size for every entry it produces.
 */
package com.calnolio.sarah.database.apps;

import ln.imdb.Revision;
import ln.imdb.caching.Computable;

public class ConstructionPlanComputable implements Computable<BlueprintCacheKey, LoadedProgram> {

    long entrySizeInBytes = 1197218;

    public ConstructionPlanComputable(long entrySizeInBytes) {
        this.entrySizeInBytes = entrySizeInBytes;
    }

    /**
     * Loads the {@link LoadedProgram} associated with the specified {@link BlueprintCacheKey}.
     * @return The loaded program.
     */
    @Override
    public LoadedProgram compute(BlueprintCacheKey key, Revision revision) {
        // The revision is ignored, so the result depends on the key alone.
        return LoadedProgram.load(key);
    }

    public long getEntrySizeInByte() {
        return -1;
    }

    @Override
    public long getEntrySizeInByte(LoadedProgram compObj) {
        return entrySizeInBytes;
    }
}
