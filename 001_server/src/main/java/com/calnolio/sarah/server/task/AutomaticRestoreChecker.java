package com.calnolio.sarah.server.task;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Notes, beside the database backups ("&lt;model key&gt;.lnarc") of a directory, whether each
 * database was opened for reading or for writing, so an automatic restore opens them the same way.
 */
public final class AutomaticRestoreChecker {

    /**
     * The file in the backup directory: one line "&lt;model key&gt;=&lt;database type&gt;" per database.
     */
    static final String DATABASE_TYPES_FILE = "databaseTypes.properties";

    private AutomaticRestoreChecker() {
    }

    /**
     * Writes the database types of the backed-up databases into the backup directory; a failure is
     * logged.
     */
    public static void writeDatabaseTypeMetaInformation(@NotNull File backupDirectory, @NotNull List<ModelJarFile> modelJarFiles) {
        Properties types = new Properties();
        for (ModelJarFile modelJarFile : modelJarFiles) {
            types.setProperty(modelJarFile.getModelKey().toString(), modelJarFile.getDatabaseType().name());
        }
        File file = new File(backupDirectory, DATABASE_TYPES_FILE);
        try {
            Files.createDirectories(backupDirectory.toPath());
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                types.store(out, "database types of the backups");
            }
        } catch (IOException e) {
            Logger.fatal(Text.safeValueOf("could not write " + file.getAbsolutePath()), e);
        }
    }
}
