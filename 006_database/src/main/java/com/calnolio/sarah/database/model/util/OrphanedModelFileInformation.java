package com.calnolio.sarah.database.model.util;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What deleting the model files that no model object keeps found: how many model files there were
 * and the names of those deleted.
 */
public final class OrphanedModelFileInformation {

    private final long numberOfModelFiles;
    private final List<String> orphanedModelFileOIDs;

    public OrphanedModelFileInformation(long numberOfModelFiles, @NotNull List<String> orphanedModelFileOIDs) {
        this.numberOfModelFiles = numberOfModelFiles;
        this.orphanedModelFileOIDs = Collections.unmodifiableList(orphanedModelFileOIDs);
    }

    public long getNumberOfModelFiles() {
        return numberOfModelFiles;
    }

    @NotNull
    public List<String> getOrphanedModelFileOIDs() {
        return orphanedModelFileOIDs;
    }
}
