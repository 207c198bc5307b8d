package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFile;

import org.jetbrains.annotations.NotNull;

/**
 * A model object that keeps a file (a model file) of the database.
 */
public interface ModelFileOwner extends Identifiable {

    /**
     * Replaces the file by the uploaded file at the given path.
     */
    void uploadFile(String filePath);

    /**
     * Whether the given model file is the one this object keeps.
     */
    boolean checkModelFile(@NotNull ModelFile modelFile);
}
