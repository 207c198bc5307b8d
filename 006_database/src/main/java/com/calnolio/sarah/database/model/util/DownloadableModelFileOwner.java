package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Model file owner whose file can be fetched with a generated key: one key for plain download,
 * another for client execution.
 */
public interface DownloadableModelFileOwner extends ModelFileOwner {

    /**
     * Creates a key to download this object's model file.
     *
     * @return  the security key generated.
     */
    @NotNull
    String createDownloadKey() throws IOException;


    /**
     * Creates a key to download this object's model file for client execution.
     *
     * @return  the security key generated.
     */
    String createDownloadKeyForClientExecution() throws IllegalUserActionException;
}
