package com.calnolio.sarah.server.modelaccess;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.imdb.BaseIMDBRoot;
import ln.imdb.ClassLoaderDelegate;
import ln.imdb.Database;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseStates;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import calnolio.api.rest.PersistentResourceRoot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loading, storing, releasing and deleting the databases of the server. The databases hold their
 * objects in memory: loading makes a database usable again, releasing takes it out of use while no
 * session works on it.
 */
public final class DatabaseUtils {

    /**
     * Orders modules by the memory they use, the largest first.
     */
    public static final Comparator<ModuleIMDB> DATABASE_BY_SIZE_COMPARATOR = Comparator.comparingLong(
            (ModuleIMDB imdb) -> MemoryUsageManager.instance().getMemoryInformationInBytes(imdb.getModuleKey())).reversed();

    private DatabaseUtils() {
    }

    /**
     * Loads the module so an access can run on it.
     *
     * @throws DatabaseException if there is no module
     */
    public static void loadIMDBForExecution(@Nullable ModuleIMDB imdb) throws DatabaseException, TimeoutException {
        load(imdb);
    }

    /**
     * Loads the module so it can be backed up.
     *
     * @param ignoreMemoryCheck whether it is loaded without checking the free memory first
     */
    public static void loadIMDBForBackup(@Nullable ModuleIMDB imdb, boolean ignoreMemoryCheck) throws DatabaseException, TimeoutException {
        if (imdb != null && !ignoreMemoryCheck) {
            try {
                checkAndReleaseMemoryIfNeeded(imdb, false);
            } catch (InsufficientMemoryException e) {
                throw e.createDatabaseExceptionForAdmin(imdb.getModuleKey().getModelKey());
            }
        }
        load(imdb);
    }

    private static void load(@Nullable ModuleIMDB imdb) throws DatabaseException {
        if (imdb == null) {
            throw new DatabaseException((Data) Text.valueOf("The database does not exist."));
        }
        synchronized (imdb) {
            if (!imdb.getStateManager().isLoaded()) {
                imdb.getStateManager().setLoadState(DatabaseStates.DatabaseLoadState.LOADING);
                try {
                    // a database opened from its files is read on first use
                    if (imdb.getRoot() == null && imdb instanceof FileModuleIMDB) {
                        ((FileModuleIMDB) imdb).readSnapshot(classLoaderDelegate(imdb));
                    }
                    if (imdb.getRoot() instanceof PersistentResourceRoot) {
                        // as after a restore, also for a root kept since its release (its actors stop at a
                        // rename): the root sets itself up (starts the actors of its objectbases)
                        try {
                            imdb.getDatabaseAccessExecutor().execute(SarahDirectWriteAccess.createSarahDirectWriteAccess("Administrator", "afterLoad",
                                    (DatabaseAccess.Executable) () -> ((PersistentResourceRoot) imdb.getRoot()).afterLoad(imdb.getModuleKey())));
                        } catch (DatabaseAccessException | TimeoutException e) {
                            Logger.fatal(e);
                        }
                    }
                } catch (RuntimeException e) {
                    imdb.getStateManager().setLoadState(DatabaseStates.DatabaseLoadState.NOT_LOADED);
                    throw e;
                }
                imdb.getStateManager().setLoadState(DatabaseStates.DatabaseLoadState.LOADED);
            }
        }
    }

    /**
     * The class loader of a further module opened from its files: from the root of the base module of
     * its database, as when the module was made.
     */
    @Nullable
    private static ClassLoaderDelegate classLoaderDelegate(@NotNull ModuleIMDB imdb) throws DatabaseException {
        ModuleIMDB base = imdb.getDatabase() == null ? null : imdb.getDatabase().getBaseIMDB();
        if (imdb.getClassLoaderDelegate() != null || base == null || base == imdb) {
            return imdb.getClassLoaderDelegate();
        }
        load(base);
        return (ClassLoaderDelegate) base.getDatabaseAccessExecutor().execute(SarahReadAccess.createSarahReadAccess(
                imdb.getModelKey().toString(), "classLoaderDelegate",
                (Callable<ClassLoaderDelegate>) () -> ((BaseIMDBRoot) base.getRoot()).createClassLoaderDelegate(imdb.getID())));
    }

    /**
     * Stores the module, a base module with the further modules of its database, in the files of
     * each module; from then on each change is stored too.
     *
     * @param release whether it is released afterwards
     */
    public static void storeIMDB(@NotNull ModuleIMDB imdb, boolean release) throws DatabaseException, InsufficientMemoryException {
        DatabaseStates.DatabaseLoadState before = imdb.getStateManager().getLoadState();
        imdb.getStateManager().setLoadState(DatabaseStates.DatabaseLoadState.SAVING);
        try {
            List<ModuleIMDB> modules = ModuleIMDB.BASE_MODULE_ID.equals(imdb.getID()) && imdb.getDatabase() != null
                    ? imdb.getDatabase().getIMDBs(true) : List.of(imdb);
            for (ModuleIMDB module : modules) {
                if (module instanceof FileModuleIMDB) {
                    ((FileModuleIMDB) module).writeSnapshot();
                }
            }
        } finally {
            imdb.getStateManager().setLoadState(before);
        }
        if (release) {
            try {
                releaseIMDB(imdb);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Takes the module out of use; it is loaded again by the next access.
     */
    public static void releaseIMDB(@NotNull ModuleIMDB imdb) throws DatabaseException, InterruptedException {
        imdb.getStateManager().setLoadState(DatabaseStates.DatabaseLoadState.NOT_LOADED);
    }

    /**
     * Releases all modules of the database.
     */
    public static void releaseDatabase(@NotNull ModelKey modelKey) throws DatabaseException {
        for (ModuleIMDB imdb : IMDBManager.instance().getAllIMDBs(modelKey)) {
            try {
                releaseIMDB(imdb);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Loads the database again from what it holds and tells the listeners.
     *
     * @param anonymousUserId the user who asked for it
     * @return the node of the database for the admin client
     */
    @NotNull
    public static TreeDataNode reImportDatabase(@NotNull ModelKey modelKey, @Nullable String anonymousUserId)
            throws DatabaseAccessException, DatabaseException, TimeoutException, IOException {
        releaseDatabase(modelKey);
        for (ModuleIMDB imdb : IMDBManager.instance().getAllIMDBs(modelKey)) {
            load(imdb);
        }
        Database database = IMDBManager.instance().getDatabaseThrowRuntimeException(modelKey);
        IMDBManager.instance().fireDatabaseChanged(database);
        Logger.info(Text.valueOf("Database " + modelKey + " imported again for " + anonymousUserId));
        return createDatabaseTreeDataNode(modelKey);
    }

    /**
     * Removes the database and deletes its directory.
     */
    public static void deleteDatabase(@NotNull ModelKey modelKey) throws DatabaseException {
        File directory = DirectoriesConfig.getCurrentDatabaseDir(modelKey);
        IMDBManager.instance().deleteDatabase(modelKey);
        if (directory.exists()) {
            try {
                FileSupport.deletePath(directory.toPath());
            } catch (IOException e) {
                throw new DatabaseException((Data) Text.valueOf("The directory of database " + modelKey + " could not be deleted."), e);
            }
        }
    }

    /**
     * Loads, in a thread of its own, the databases to be loaded when the server starts.
     */
    public static void scheduleAutomaticLoadingOfDatabases() {
        Thread loader = new Thread(() -> {
            for (Database database : IMDBManager.instance().getAllDatabases()) {
                if (database.loadWhenServerStarts()) {
                    try {
                        for (ModuleIMDB imdb : database.getIMDBs(true)) {
                            load(imdb);
                        }
                    } catch (DatabaseException e) {
                        Logger.fatal(e);
                    }
                }
            }
        }, "AutomaticLoadingOfDatabases");
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * @return whether databases are imported from the local files without upload, as in the
     *         development environment
     */
    public static boolean importDatabasesWithoutServerUpLoadInIDE() {
        return DevelopmentServiceUtil.isDevelopmentEnvironment();
    }

    /**
     * Checks whether the memory the module needs is free. If not, loaded modules of other databases
     * that no session uses are released, the largest first.
     *
     * @param throwIfStillMissing whether a shortfall left after that is reported
     * @throws InsufficientMemoryException if memory is still missing
     */
    public static void checkAndReleaseMemoryIfNeeded(@NotNull ModuleIMDB imdb, boolean throwIfStillMissing) throws InsufficientMemoryException {
        long needed = MemoryUsageManager.instance().getMemoryInformationInBytes(imdb.getModuleKey());
        if (needed <= freeMemory()) {
            return;
        }
        List<ModuleIMDB> candidates = new ArrayList<>();
        for (ModuleIMDB other : IMDBManager.instance().getAllIMDBs(true)) {
            if (other != imdb && other.getStateManager().isLoaded()
                    && !other.getModelKey().equals(imdb.getModelKey())
                    && !SessionManager.instance().getAllDatabaseUserSessions(other.getModelKey()).hasNext()) {
                candidates.add(other);
            }
        }
        candidates.sort(DATABASE_BY_SIZE_COMPARATOR);
        for (ModuleIMDB other : candidates) {
            if (needed <= freeMemory()) {
                return;
            }
            try {
                releaseIMDB(other);
            } catch (DatabaseException e) {
                Logger.fatal(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        long missing = needed - freeMemory();
        if (missing > 0 && throwIfStillMissing) {
            throw new InsufficientMemoryException(imdb.getModuleKey(), missing);
        }
    }

    private static long freeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * @return the node of the database for the admin client; its default user object is the model
     *         key
     */
    @NotNull
    public static TreeDataNode createDatabaseTreeDataNode(@NotNull ModelKey modelKey) {
        long id = IMDBManager.instance().existsDatabase(modelKey) ? IMDBManager.instance().getDatabase(modelKey).getDatabaseID() : -1L;
        TreeDataNode node = new TreeDataNode(id, Name.safeValueOf(modelKey.toString()), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", modelKey);
        return node;
    }

    @NotNull
    public static TreeDataNode createDatabaseTreeDataNode(@NotNull ModuleIMDB imdb) {
        return createDatabaseTreeDataNode(imdb.getModelKey());
    }
}
