/*
 * Pairs a backup file with the model key and database type it belongs to, plus a flag marking it
 * as temporary. Equality, hash code and ordering all use only the model key, so two instances for
 * the same model compare equal whatever their files. delete removes the file and then its parent
 * directory if that is left empty, logging rather than throwing when deletion fails.
 */
package com.calnolio.sarah.server.task;

import java.io.File;
import java.util.Objects;

import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelJarFile implements Comparable {

    private final ModelKey modelKey;
    private final File file;
    private final boolean tempFile;

    private final DatabaseType databaseType;

    public ModelJarFile(ModelKey modelKey, File file, boolean tempFile, DatabaseType databaseType) {
        this.modelKey = modelKey;
        this.file = file;
        this.tempFile = tempFile;
        this.databaseType = databaseType;
    }

    @Override
    public int compareTo(@NotNull Object other) {
        // The raw Comparable takes Object; an argument that is not a ModelJarFile fails the cast
        // with ClassCastException.
        return Util.compare(modelKey, ((ModelJarFile) other).modelKey);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        ModelJarFile that = (ModelJarFile) other;
        // file, tempFile and databaseType take no part, matching compareTo and hashCode.
        return Objects.equals(modelKey, that.modelKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelKey);
    }


    public ModelKey getModelKey() {
        return modelKey;
    }

    public File getFile() {
        return file;
    }

    public boolean isTempFile() {
        return tempFile;
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public void delete() {
        try {
            FileSupport.deleteFile(file);
            // The parent directory is removed only when the file deletion left it empty.
            FileSupport.deleteDirectoryIfEmpty(file.getParentFile());
        } catch (FileNotDeletedException e) {
            Logger.fatal(e);
        }
    }
}
