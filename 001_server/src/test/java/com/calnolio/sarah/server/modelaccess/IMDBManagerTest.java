package com.calnolio.sarah.server.modelaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.Password;
import com.calnolio.sarah.server.config.TempInstallation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import ln.imdb.DatabaseType;
import ln.imdb.FileModuleIMDB;
import ln.imdb.IMDBRoot;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The databases of the server kept in files.
 */
class IMDBManagerTest {

    @TempDir
    static Path installationDir;

    /** The root of a test database, its only object. */
    public static class Root implements IMDBRoot {
        String text = "Klartext";
    }

    @Test
    void deletingAFileBasedDatabaseRemovesItsDirectory() throws Exception {
        TempInstallation.use(installationDir);
        ModelKey modelKey = new ModelKey("DELETED");
        File directory = installationDir.resolve("deleted").toFile();
        IMDBManager.instance().createEmptyFileBasedDatabase(modelKey, directory, DatabaseType.WRITE, null);
        assertTrue(directory.isDirectory());
        IMDBManager.instance().deleteDatabase(modelKey);
        assertFalse(directory.exists());
    }

    @Test
    void aDatabaseCreatedWithAKeyIsStoredEncrypted() throws Exception {
        TempInstallation.use(installationDir);
        FileModuleIMDB imdb = (FileModuleIMDB) IMDBManager.instance().createEmptyFileBasedDatabase(new ModelKey("ENCRYPTED"),
                installationDir.resolve("encrypted").toFile(), DatabaseType.WRITE, Password.of("geheim")).getBaseIMDB();
        imdb.setRoot(new Root());
        imdb.writeSnapshot();
        File log = imdb.existingSnapshots().last().snapshot().logFile().file();
        assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).contains("Klartext"));
        imdb.setRoot(null);
        assertTrue(imdb.readSnapshot(null));
        assertEquals("Klartext", ((Root) imdb.getRoot()).text);
    }
}
