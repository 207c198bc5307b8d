package com.calnolio.sarah.server.modelaccess;

import com.calnolio.base.crypto.Password;
import com.calnolio.sarah.server.config.server.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.base_data.Data;
import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.imdb.ClassLoaderDelegate;
import ln.imdb.Database;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseListener;
import ln.imdb.DatabaseType;
import ln.imdb.FileBasedDatabase;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the databases of the server (each a base module and further modules), in the order they
 * were added, tells the listeners of changes, and blocks the server while it is backed up, restored
 * or updated. Made with the databases stored in the directory of the databases; dropped when the
 * application is disposed, so that a new start reads them again.
 */
public final class IMDBManager {

    private static volatile IMDBManager instance;

    /** The folder of a further module of a database kept in files: this and the module ID. */
    private static final String MODULE_FOLDER_PREFIX = "module_";

    private final Map<ModelKey, Database> databases = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<DatabaseListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ModuleListener> moduleListeners = new CopyOnWriteArrayList<>();
    private final Set<ModelKey> reorganizingDatabases = ConcurrentHashMap.newKeySet();
    @Nullable
    private volatile Data blockMessage;

    private IMDBManager() {
    }

    @NotNull
    public static IMDBManager instance() {
        IMDBManager result = instance;
        if (result == null) {
            synchronized (IMDBManager.class) {
                if (instance == null) {
                    IMDBManager created = new IMDBManager();
                    created.openStoredDatabases();
                    instance = created;
                    Application.addApplicationStateListener(state -> {
                        if (state == ApplicationState.DISPOSING) {
                            synchronized (IMDBManager.class) {
                                instance = null;
                            }
                        }
                    });
                }
                result = instance;
            }
        }
        return result;
    }

    /**
     * Adds the databases kept in the directory of the databases: a folder each, named by its model
     * key, with the snapshot files of its base module and a folder per further module. They are read
     * on first use, encrypted ones with the key of the model.
     */
    private void openStoredDatabases() {
        File[] folders = ServerConfig.getInstance().getDirectoriesConfig().getCurrentIMDBRootDir().listFiles(File::isDirectory);
        if (folders == null) {
            return;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            try {
                ModelKey modelKey = new ModelKey(Name.valueOf(folder.getName()));
                FileModuleIMDB base = new FileModuleIMDB(modelKey, ModuleIMDB.BASE_MODULE_ID, null, folder);
                if (!base.existingSnapshots().lastAsOptional().isPresent()) {
                    continue;
                }
                Database database = FileBasedDatabase.open(modelKey, folder,
                        () -> ServerConfig.getInstance().getModelEncryptionKey(modelKey.getName().stringValue()));
                database.addIMDB(base);
                File[] moduleFolders = folder.listFiles(file -> file.isDirectory() && file.getName().matches(MODULE_FOLDER_PREFIX + "\\d+"));
                for (File moduleFolder : moduleFolders == null ? new File[0] : moduleFolders) {
                    Int32 moduleID = Int32.valueOf(Integer.parseInt(moduleFolder.getName().substring(MODULE_FOLDER_PREFIX.length())));
                    database.addIMDB(new FileModuleIMDB(modelKey, moduleID, null, moduleFolder));
                }
                databases.put(modelKey, database);
            } catch (RuntimeException e) {
                Logger.fatal(Text.safeValueOf("Database in " + folder + " could not be opened"), e);
            }
        }
    }

    /**
     * @return the manager if it was made already
     */
    @NotNull
    public static Optional<IMDBManager> instanceAsOptional() {
        return Optional.ofNullable(instance);
    }

    public boolean existsDatabase(@Nullable ModelKey modelKey) {
        return modelKey != null && databases.containsKey(modelKey);
    }

    /**
     * @throws DatabaseException if there is no such database, as the callers that check a database of a request expect
     */
    @NotNull
    public Database getDatabase(@NotNull ModelKey modelKey) throws DatabaseException {
        return getDatabaseOrFail(modelKey);
    }

    @NotNull
    public Database getDatabaseThrowRuntimeException(@NotNull ModelKey modelKey) {
        Database database = databases.get(modelKey);
        if (database == null) {
            throw new IllegalStateException("Die Datenbank '" + modelKey + "' existiert nicht!");
        }
        return database;
    }

    /**
     * @return the databases in the order they were added
     */
    @NotNull
    public Set<Database> getAllDatabases() {
        synchronized (databases) {
            return new LinkedHashSet<>(databases.values());
        }
    }

    @NotNull
    public List<ModelKey> getModelKeys() {
        synchronized (databases) {
            return new ArrayList<>(databases.keySet());
        }
    }

    /**
     * @return the number of databases opened for writing
     */
    public int getWriteDatabaseCount() {
        int count = 0;
        for (Database database : getAllDatabases()) {
            if (database.getConfig().getDatabaseType() == DatabaseType.WRITE) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the position of the database in the order they were added, -1 if there is none
     */
    public int indexOf(@NotNull ModelKey modelKey) {
        return getModelKeys().indexOf(modelKey);
    }

    @Nullable
    public ModuleIMDB getBaseIMDB(@NotNull ModelKey modelKey) {
        Database database = databases.get(modelKey);
        return database == null ? null : database.getBaseIMDB();
    }

    /**
     * @return the base module of the database
     */
    @Nullable
    public ModuleIMDB getIMDB(@NotNull ModelKey modelKey) {
        return getBaseIMDB(modelKey);
    }

    @Nullable
    public ModuleIMDB getIMDB(@NotNull ModelKey modelKey, @NotNull Int32 moduleID) {
        Database database = databases.get(modelKey);
        return database == null ? null : database.getIMDB(moduleID);
    }

    @Nullable
    public ModuleIMDB getIMDB(@NotNull ModuleKey moduleKey) {
        return getIMDB(moduleKey.getModelKey(), moduleKey.getModuleID());
    }

    @NotNull
    public ModuleIMDB getIMDBThrowRuntimeException(@NotNull ModuleKey moduleKey) {
        ModuleIMDB imdb = getIMDB(moduleKey);
        if (imdb == null) {
            throw new IllegalStateException("Module '" + moduleKey + "' does not exist");
        }
        return imdb;
    }

    /**
     * @param withBase whether the base modules are included
     * @return the modules of all databases
     */
    @NotNull
    public List<ModuleIMDB> getAllIMDBs(boolean withBase) {
        List<ModuleIMDB> result = new ArrayList<>();
        for (Database database : getAllDatabases()) {
            result.addAll(database.getIMDBs(withBase));
        }
        return result;
    }

    /**
     * @return all modules of the database, the base module included; empty if there is no such
     *         database
     */
    @NotNull
    public List<ModuleIMDB> getAllIMDBs(@NotNull ModelKey modelKey) {
        Database database = databases.get(modelKey);
        return database == null ? Collections.emptyList() : database.getIMDBs(true);
    }

    /**
     * @return the base modules of all databases, loaded or not: the callers check the load state
     *         themselves, and the daily task listens for the load of those still to be loaded
     */
    @NotNull
    public List<ModuleIMDB> getAllBaseIMDBs() {
        return getAllBaseIMDBs(true);
    }

    /**
     * @param includeNotLoaded whether databases that are not loaded are included
     */
    @NotNull
    public List<ModuleIMDB> getAllBaseIMDBs(boolean includeNotLoaded) {
        List<ModuleIMDB> result = new ArrayList<>();
        for (Database database : getAllDatabases()) {
            ModuleIMDB base = database.getBaseIMDB();
            if (base != null && (includeNotLoaded || base.getStateManager().isLoaded())) {
                result.add(base);
            }
        }
        return result;
    }

    /**
     * Creates a new empty database kept in the given directory and adds it. The key, if any, encrypts
     * the snapshot files of its modules.
     *
     * @throws DatabaseException if a database of that name exists
     */
    @NotNull
    public Database createEmptyFileBasedDatabase(@NotNull ModelKey modelKey, @NotNull File directory, @NotNull DatabaseType databaseType,
                                                 @Nullable Password encryptionKey) throws DatabaseException {
        return addDatabase(new FileBasedDatabase(modelKey, databaseType, directory, encryptionKey), null);
    }

    private Database addDatabase(@NotNull Database database, @Nullable ClassLoaderDelegate delegate) throws DatabaseException {
        ModelKey modelKey = database.getModelKey();
        int index;
        synchronized (databases) {
            if (databases.containsKey(modelKey)) {
                throw new DatabaseException((Data) Text.valueOf("Es existiert bereits eine Datenbank '" + modelKey + "'."));
            }
            database.addIMDB(database instanceof FileBasedDatabase
                    ? new FileModuleIMDB(modelKey, ModuleIMDB.BASE_MODULE_ID, delegate, ((FileBasedDatabase) database).getDirectory())
                    : new ModuleIMDB(modelKey, ModuleIMDB.BASE_MODULE_ID, delegate));
            databases.put(modelKey, database);
            index = indexOf(modelKey);
        }
        fireDatabaseEvent(new DatabaseListener.Event(DatabaseListener.Event.Type.DATABASE_ADDED, modelKey, null,
                database.getBaseIMDB(), index, null));
        fireModuleEvent(ModuleListener.Event.createAddedEvent(database.getBaseIMDB().getModuleKey()));
        return database;
    }

    /**
     * Adds a new empty module, with the next free module ID, to the database.
     */
    @NotNull
    public ModuleIMDB createEmptyIMDB(@NotNull ModelKey modelKey, @Nullable ClassLoaderDelegate delegate) throws DatabaseException {
        Database database = getDatabaseOrFail(modelKey);
        int next = 1;
        for (ModuleIMDB imdb : database.getIMDBs(true)) {
            next = Math.max(next, imdb.getID().intValue() + 1);
        }
        return createEmptyIMDB(modelKey, delegate, Int32.valueOf(next));
    }

    /**
     * Adds a new empty module with the given ID to the database.
     *
     * @throws DatabaseException if the module exists
     */
    @NotNull
    public ModuleIMDB createEmptyIMDB(@NotNull ModelKey modelKey, @Nullable ClassLoaderDelegate delegate, @NotNull Int32 moduleID)
            throws DatabaseException {
        Database database = getDatabaseOrFail(modelKey);
        ModuleIMDB imdb;
        synchronized (database) {
            if (database.getIMDB(moduleID) != null) {
                throw new DatabaseException((Data) Text.valueOf("Module " + moduleID + " of database '" + modelKey + "' exists already"));
            }
            imdb = database instanceof FileBasedDatabase
                    ? new FileModuleIMDB(modelKey, moduleID, delegate, new File(((FileBasedDatabase) database).getDirectory(), MODULE_FOLDER_PREFIX + moduleID.intValue()))
                    : new ModuleIMDB(modelKey, moduleID, delegate);
            database.addIMDB(imdb);
        }
        fireModuleEvent(ModuleListener.Event.createAddedEvent(imdb.getModuleKey()));
        return imdb;
    }

    /**
     * Removes a module; removing the base module removes the whole database.
     *
     * @param revisionID the revision the module is removed at, -1 for the current one
     */
    public void deleteIMDB(@NotNull ModuleKey moduleKey, int revisionID) throws DatabaseException {
        deleteIMDB(moduleKey.getModelKey(), moduleKey.getModuleID(), revisionID);
    }

    public void deleteIMDB(@NotNull ModelKey modelKey, @NotNull Int32 moduleID, int revisionID) throws DatabaseException {
        Database database = getDatabaseOrFail(modelKey);
        if (ModuleIMDB.BASE_MODULE_ID.equals(moduleID)) {
            deleteDatabase(modelKey);
            return;
        }
        ModuleIMDB imdb = database.getIMDB(moduleID);
        if (imdb == null) {
            return;
        }
        database.removeIMDB(moduleID);
        if (imdb instanceof FileModuleIMDB) {
            try {
                FileSupport.deletePath(((FileModuleIMDB) imdb).getDirectory().toPath());
            } catch (IOException e) {
                throw new DatabaseException((Data) Text.valueOf("The directory of module " + imdb.getModuleKey() + " could not be deleted."), e);
            }
        }
        fireModuleEvent(ModuleListener.Event.createDeletedEvent(imdb.getModuleKey()));
        fireDatabaseChanged(database);
    }

    /**
     * Removes the database with all its modules, and the directory of a database kept in files, so
     * that the next start does not open it again.
     */
    public void deleteDatabase(@NotNull ModelKey modelKey) throws DatabaseException {
        Database database = getDatabaseOrFail(modelKey);
        List<ModuleKey> modules = database.getModuleKeys();
        // The module listeners (DailyInternalTask) look the deleted module's database up, so it is removed after them.
        for (ModuleKey moduleKey : modules) {
            fireModuleEvent(ModuleListener.Event.createDeletedEvent(moduleKey));
        }
        int index;
        synchronized (databases) {
            index = indexOf(modelKey);
            if (databases.remove(modelKey) == null) {
                throw new DatabaseException((Data) Text.valueOf("Die Datenbank '" + modelKey + "' existiert nicht!"));
            }
        }
        fireDatabaseEvent(new DatabaseListener.Event(DatabaseListener.Event.Type.DATABASE_DELETED, modelKey, null,
                database.getBaseIMDB(), index, modules));
        if (database instanceof FileBasedDatabase) {
            try {
                FileSupport.deletePath(((FileBasedDatabase) database).getDirectory().toPath());
            } catch (IOException e) {
                throw new DatabaseException((Data) Text.valueOf("The directory of database " + modelKey + " could not be deleted."), e);
            }
        }
    }

    /**
     * Gives a module another ID.
     */
    public void renameIMDB(@NotNull ModelKey modelKey, @NotNull Int32 oldModuleID, @NotNull Int32 newModuleID) throws DatabaseException {
        Database database = getDatabaseOrFail(modelKey);
        ModuleIMDB oldImdb;
        ModuleIMDB newImdb;
        synchronized (database) {
            oldImdb = database.getIMDB(oldModuleID);
            if (oldImdb == null) {
                throw new DatabaseException((Data) Text.valueOf("Module " + oldModuleID + " of database '" + modelKey + "' does not exist"));
            }
            if (database.getIMDB(newModuleID) != null) {
                throw new DatabaseException((Data) Text.valueOf("Module " + newModuleID + " of database '" + modelKey + "' exists already"));
            }
            if (database instanceof FileBasedDatabase && oldImdb instanceof FileModuleIMDB) {
                File newDirectory = new File(((FileBasedDatabase) database).getDirectory(), MODULE_FOLDER_PREFIX + newModuleID.intValue());
                if (!((FileModuleIMDB) oldImdb).getDirectory().renameTo(newDirectory)) {
                    throw new DatabaseException((Data) Text.valueOf("The directory of module " + oldImdb.getModuleKey() + " could not be renamed."));
                }
                newImdb = new FileModuleIMDB(modelKey, newModuleID, oldImdb.getClassLoaderDelegate(), newDirectory);
            } else {
                newImdb = new ModuleIMDB(modelKey, newModuleID, oldImdb.getClassLoaderDelegate());
            }
            newImdb.setRoot(oldImdb.getRoot());
            database.removeIMDB(oldModuleID);
            database.addIMDB(newImdb);
        }
        fireModuleEvent(ModuleListener.Event.createRenamedEvent(newImdb.getModuleKey(), oldImdb.getModuleKey()));
    }

    /**
     * Gives a database another name.
     *
     * @throws DatabaseException if there is no database of the old name or one of the new name
     */
    public void renameDatabase(@NotNull ModelKey oldKey, @NotNull ModelKey newKey) throws DatabaseException {
        Database database;
        int index;
        synchronized (databases) {
            if (databases.containsKey(newKey)) {
                throw new DatabaseException((Data) Text.valueOf("Es existiert bereits eine Datenbank '" + newKey + "'."));
            }
            database = databases.get(oldKey);
            if (database == null) {
                throw new DatabaseException((Data) Text.valueOf("Die Datenbank '" + oldKey + "' existiert nicht!"));
            }
            // rebuilt to keep the order of the databases
            Map<ModelKey, Database> copy = new LinkedHashMap<>(databases);
            databases.clear();
            copy.forEach((key, value) -> databases.put(key.equals(oldKey) ? newKey : key, value));
            database.setModelKey(newKey);
            index = indexOf(newKey);
        }
        // the next start reads its encrypted files with the key of the new name
        if (database instanceof FileBasedDatabase && ((FileBasedDatabase) database).getEncryptionKey() != null) {
            ServerConfig.getInstance().setModelEncryptionKey(newKey.getName().stringValue(), ((FileBasedDatabase) database).getEncryptionKey());
        }
        fireDatabaseEvent(new DatabaseListener.Event(DatabaseListener.Event.Type.DATABASE_RENAMED, newKey, oldKey,
                database.getBaseIMDB(), index, null));
        // the keys of its modules change with it
        for (ModuleIMDB imdb : database.getIMDBs(true)) {
            fireModuleEvent(ModuleListener.Event.createRenamedEvent(imdb.getModuleKey(), new ModuleKey(oldKey, imdb.getID())));
        }
    }

    public void fireDatabaseChanged(@NotNull Database database) {
        fireDatabaseEvent(new DatabaseListener.Event(DatabaseListener.Event.Type.DATABASE_CHANGED, database.getModelKey(), null,
                database.getBaseIMDB(), indexOf(database.getModelKey()), null));
    }

    public void addListener(@NotNull DatabaseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull DatabaseListener listener) {
        listeners.remove(listener);
    }

    public void addModuleListener(@NotNull ModuleListener listener) {
        moduleListeners.add(listener);
    }

    public void removeModuleListener(@NotNull ModuleListener listener) {
        moduleListeners.remove(listener);
    }

    /**
     * Blocks the server: no new access is let in until it is unblocked.
     */
    public void blockServer(@NotNull Data message) {
        blockMessage = message;
    }

    public void unblockServer() {
        blockMessage = null;
    }

    /**
     * Lifts any block of the server, e.g. after a failed update.
     */
    public void resetBlockState() {
        blockMessage = null;
        reorganizingDatabases.clear();
    }

    public boolean isBlocked() {
        return blockMessage != null;
    }

    /**
     * @throws DatabaseException with the message of the block if the server is blocked
     */
    public void checkServerBlocked() throws DatabaseException {
        Data message = blockMessage;
        if (message != null) {
            throw new DatabaseException(message);
        }
    }

    /**
     * Whether the server is being updated, backed up or restored.
     */
    public boolean isUpdating() {
        return ln.application.Application.hasExtendedState(com.calnolio.sarah.server.misc.SarahServerExtendedState.UPDATING);
    }

    public void addReorganizingDatabase(@NotNull ModelKey modelKey) {
        reorganizingDatabases.add(modelKey);
    }

    public void removeReorganizingDatabase(@NotNull ModelKey modelKey) {
        reorganizingDatabases.remove(modelKey);
    }

    @NotNull
    private Database getDatabaseOrFail(@NotNull ModelKey modelKey) throws DatabaseException {
        Database database = databases.get(modelKey);
        if (database == null) {
            throw new DatabaseException((Data) Text.valueOf("Die Datenbank '" + modelKey + "' existiert nicht!"));
        }
        return database;
    }

    private void fireDatabaseEvent(@NotNull DatabaseListener.Event event) {
        for (DatabaseListener listener : listeners) {
            listener.imdbManagerChanged(event);
        }
    }

    private void fireModuleEvent(@NotNull ModuleListener.Event event) {
        for (ModuleListener listener : moduleListeners) {
            listener.imdbManagerChanged(event);
        }
    }
}
