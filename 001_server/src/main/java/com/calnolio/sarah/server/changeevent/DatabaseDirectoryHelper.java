/*
 * Persistent object that answers directory lookups for the change-event server. Directories for
 * each model key come from DirectoriesConfig, and the system database path comes from
 * SystemDatabase.SYSTEM_DB.
 */
package com.calnolio.sarah.server.changeevent;

import com.calnolio.changeevent.server.DatabaseDirectoryDelegate;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;

import java.io.File;
import java.nio.file.Path;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;

public class DatabaseDirectoryHelper extends DefaultPersistentObject implements DatabaseDirectoryDelegate, DefaultObjectGraphMember {
    private static int counter = 0;

    public DatabaseDirectoryHelper() {
    }

    @Override
    public File getCurrentDatabaseDirectory(ModelKey key) {
        return DirectoriesConfig.getCurrentDatabaseDir(key);
    }

    @Override
    public Path getSystemDatabaseDirectory() {
        return SystemDatabase.SYSTEM_DB.toPath();
    }

    /**
     * The two element constructors only hand their element to DefaultPersistentObject; the
     * no-argument constructor does nothing beyond the implicit super call.
     */
    public DatabaseDirectoryHelper(LogConstructorElement logCtorElement) {
        super(logCtorElement);
    }

    public DatabaseDirectoryHelper(InstanceConstructorElement instanceCtorElement) {
        super(instanceCtorElement);
    }
}
