/*
 * Checks which backup passwords count as none, and how a password is stored and read back, against
 * a system database in a temporary installation folder. The default configuration and two fixed
 * values count as no password. An own password is written only as its PBKDF2 hash and reads back
 * with the same value, and a plain value in the file yields to a hash given beside it.
 */
package com.calnolio.sarah.server.config.backupencryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.TempInstallation;

import java.nio.file.Path;

import ln.imdb.string.WrongCharacterException;
import ln.xml.LNElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backups are encrypted with a password of the administrator's own; the shipped default passwords
 * count as none, and only the hash is stored.
 */
class BackupEncryptionConfigTest
{
    /**
     * One folder for the whole class, since the installation paths are static and set once before
     * all tests.
     */
    @TempDir
    static Path installationDir;

    @BeforeAll
    static void systemDatabaseInATempFolder()
    {
        TempInstallation.use(installationDir);
    }

    /**
     * Turns the checked WrongCharacterException into an AssertionError so the helper can be called
     * inside the lambdas.
     */
    private static BackupEncryptionConfig withPassword(String password)
    {
        try {
            return new BackupEncryptionConfig(password);
        } catch (WrongCharacterException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reading a configuration expects its element below a ServerConfig element.
     */
    private static LNElement parentOf(LNElement element)
    {
        LNElement parent = new LNElement("ServerConfig");
        parent.addChild(element);
        return parent;
    }

    @Test
    void theDefaultPasswordsCountAsNoneAndOnlyTheHashIsStored()
    {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            // The default configuration and both fixed values count as no own password.
            assertTrue(BackupEncryptionConfig.getDefault().hasNoStandardEncryptionPassword());
            assertTrue(withPassword("0000-0000-0000-0000").hasNoStandardEncryptionPassword());
            assertTrue(withPassword("2173-4392-8631-1797").hasNoStandardEncryptionPassword());

            BackupEncryptionConfig own = withPassword("my own secret");
            assertFalse(own.hasNoStandardEncryptionPassword());
            LNElement stored = own.getLNElement();
            // Only the passwordPBKDF2 attribute carries the password, and it differs from the
            // plain text; no password attribute is written.
            assertNotEquals("my own secret", stored.getAttribute("passwordPBKDF2"));
            assertNull(stored.getAttribute("password"));

            BackupEncryptionConfig read = new BackupEncryptionConfig(parentOf(stored));
            // The read copy gives the same value as the original.
            assertEquals(own.getStandardEncryptionPassword().getValue(), read.getStandardEncryptionPassword().getValue());
            assertFalse(read.hasNoStandardEncryptionPassword());
        });
    }

    @Test
    void aPlainPasswordInTheFileIsHashedUnlessAHashIsGivenToo()
    {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            // A blankPassword attribute holding only the default value still counts as none.
            LNElement blank = new LNElement("BackupEncryptionConfig").setAttribute("blankPassword", "0000-0000-0000-0000");
            assertTrue(new BackupEncryptionConfig(parentOf(blank)).hasNoStandardEncryptionPassword());

            String ownHash = withPassword("my own secret").getStandardEncryptionPassword().getValue();
            // With a hash beside the plain value, getValue returns that hash unchanged.
            blank.setAttribute("passwordPBKDF2", ownHash);
            BackupEncryptionConfig both = new BackupEncryptionConfig(parentOf(blank));
            assertEquals(ownHash, both.getStandardEncryptionPassword().getValue());

            // A ServerConfig without any BackupEncryptionConfig child also counts as none.
            assertTrue(new BackupEncryptionConfig(new LNElement("ServerConfig")).hasNoStandardEncryptionPassword());
        });
    }
}
