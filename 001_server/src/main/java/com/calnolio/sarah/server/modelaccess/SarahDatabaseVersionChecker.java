/*
 * Singleton that compares the software version stored with a module backup against the running
 * server's version and rejects any mismatch, unless the server config turns the check off.
 */
package com.calnolio.sarah.server.modelaccess;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.server.config.server.ServerConfig;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.imdb.DatabaseException;
import ln.imdb.module.ModuleKey;
import ln.imdb.serialize.AbstractVersionChecker;

public class SarahDatabaseVersionChecker extends AbstractVersionChecker {

    public static final SarahDatabaseVersionChecker INSTANCE = new SarahDatabaseVersionChecker();

    /**
     * Read once, when INSTANCE is created.
     */
    private final SoftwareVersion expectedVersion = VersionService.getSoftwareVersion();

    private SarahDatabaseVersionChecker() {
        super();
    }

    @Override
    public void check(final ModuleKey moduleKey, final String moduleBackupVersion) throws DatabaseException {
        // With the check disabled, any backup version string is accepted without being parsed.
        if (ServerConfig.getInstance().isCheckModelVersion()) {
            final SoftwareVersion databaseVersion = SoftwareVersion.fromPersistent(moduleBackupVersion);

            if (!databaseVersion.equals(expectedVersion)) {
                final String errorMessage =
                    "should not happen: wrong version of database '" + moduleKey + "': databaseVersion = " + databaseVersion + " vs. expectedVersion = " + expectedVersion;
                throw new DatabaseException(TextBlock.safeValueOf(errorMessage));
            }
        }
    }

    @Override
    public String getVersion() {
        // Same persistent form that check parses, so a value reported here and later passed back
        // to check compares equal.
        return expectedVersion.toPersistent();
    }
}
