package com.calnolio.sarah.server.modelaccess;

import com.calnolio.base.crypto.Password;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.model.xml.ModelMetaInfo;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil.UpdateInfoMessageType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;
import ln.base_util.ThrowableUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import calnolio.plaf.jre.service.imdb.module.ModuleException;
import calnolio.plaf.jre.service.imdb.threading.ThreadContext;

import org.eclipse.collections.impl.factory.Maps;
import org.jetbrains.annotations.NotNull;

/**
 * Provides static methods for performing backups and restores of data models.
 */
public class BackupRestoreUtils
{

    /**
     * The type of a backup: REAL or DUMMY.
     */
    public enum BackupType
    {
        REAL,
        DUMMY;
    }

    private BackupRestoreUtils()
    {

    }

    /**
     * Performs a backup on the specified data model. Loads the model first if it is not loaded yet.
     * 
     * 
     * @param filename The name of the resulting backup file.
     * @param modelKey The key of the model to backup.
     * @param tempDir The file passed on to the backup service.
     * @param status The callback interface to inform about the progress of the backup.
     * @param secret The secret used for the backup file.
     * @param needReload Passed on when loading and backing up the model.
     * @param backupType The type of the backup.
     * @return The File storing the backup data.
     * @throws DatabaseException The exception which may be thrown during the execution.
     * @throws DatabaseAccessException The DatabaseAccessException which may be thrown during the backup.
     */
    public static File backupModel(final String filename, final ModelKey modelKey, final File tempDir, final StatusListener status, final LoginSecret secret,
                                   final boolean needReload, final BackupType backupType)
        throws DatabaseException, DatabaseAccessException
    {

        // The counter lives outside the loop so it survives retries; the loop ends only by return
        // or throw.
        int currentTimeoutCount = 0;

        // retried on timeouts, gives up after more than 3 timeouts
        while (true) {

            try {
                // Each attempt fetches the base IMDB again and loads it if it is not loaded.
                final ModuleIMDB moduleIMDB = IMDBManager.instance().getBaseIMDB(modelKey);

                /** Load the data if the database is not loaded yet */
                if (!moduleIMDB.getStateManager().isLoaded()) {
                    DatabaseUtils.loadIMDBForBackup(moduleIMDB, needReload);
                }

                // The ServiceLoader is built lazily with this class's class loader.
                final Supplier<ServiceLoader<DatabaseManagementService>> supplier = () -> ServiceLoader.load(DatabaseManagementService.class,
                                                                                                             BackupRestoreUtils.class.getClassLoader());

                final DatabaseManagementService service = ServiceProvider.getService(DatabaseManagementService.class, supplier);
                // init must run before backupModel on the same service instance.
                service.init(status, modelKey);
                return service.backupModel(filename, tempDir, secret, needReload, backupType);

            }
            catch (final TimeoutException e) {
                // The first three timeouts are retried; the fourth throws, so at most four
                // attempts are made.
                currentTimeoutCount++;
                if (currentTimeoutCount > 3) {
                    throw new DatabaseException(
                                                UIText.DE("Während der Datensicherung ist ein Timeout aufgetreten!"),
                                                e);
                }
            }
            catch (final DatabaseException de) {
                // The rethrow adds the model key to the message and keeps the original error code
                // and error object.
                throw new DatabaseException(UIText.textDE("Die Datensicherung der Datenbank '%1' ist fehlgeschlagen!").param("%1", Text.safeValueOf(modelKey.toString()))
                        .build(),
                                            de,
                                            de.getErrorCode(),
                                            de.getErrorObject());
            }
            catch (final IOException e) {
                throw new DatabaseException(UIText.textDE("Die Datensicherung der Datenbank '%1' ist fehlgeschlagen!").param("%1", Text.safeValueOf(modelKey.toString()))
                        .build(),
                                            e);
            }

        }

    }

    /**
     * Copies the given map into its own, so later changes to the caller's map do not affect it;
     * the lists inside are shared. A null map gives an empty one.
     */
    public static class RestoreModelInfo implements Serializable
    {
        private final String                                                        modelVersion;
        private final Map<UpdateInfoMessageType, List<Data>> infoMessages = Maps.mutable.empty();

        RestoreModelInfo(final String modelVersion, final Map<UpdateInfoMessageType, List<Data>> infoMessages)
        {
            this.modelVersion = modelVersion;
            if (infoMessages != null) {
                this.infoMessages.putAll(infoMessages);
            }
        }

        /**
         * @return the version of the model
         */
        public String getModelVersion()
        {
            return modelVersion;
        }

        @NotNull
        public Map<UpdateInfoMessageType, List<Data>> getInfoMessages()
        {
            // Read-only view of the map; the lists inside it can still be changed.
            return Collections.unmodifiableMap(infoMessages);
        }

    }

    /**
     * Restores a data model.
     * 
     * @param filename The name of the file from which the model should be restored.
     * @param backupFile The backup file to restore from.
     * @param modelKey The key of the restored model.
     * @param status The callback interface to track the progess of the restore.
     * @param verify Passed on to the RestoreFile.
     * @param secret The LoginSecret to use during the restore.
     * @param dbType The DatabaseType of the restored model.
     * @throws DatabaseException The DatabaseException which may be thrown during the restore.
     */
    public static RestoreModelInfo restoreModel(final String filename, final File backupFile, final ModelKey modelKey, final StatusListener status, final boolean verify,
                                                final LoginSecret secret, final DatabaseType dbType)
        throws DatabaseException
    {
        // replaceExisting is false here, so a WRITE restore always counts as an additional
        // writable database.
        return restoreModel(filename, backupFile, modelKey, status, verify, secret, false, dbType);
    }


    /**
     * Restores a data model.
     * 
     * @param filename The name of the file from which the model should be restored.
     * @param backupFile The backup file to restore from.
     * @param modelKey The key of the restored model.
     * @param status The callback interface to track the progess of the restore.
     * @param verify Passed on to the RestoreFile.
     * @param secret The LoginSecret to use during the restore.
     * @param replaceExisting Set to true if the restored database does not count as an additional writable database.
     * @param dbType The DatabaseType of the restored model.
     * @throws DatabaseException The DatabaseException which may be thrown during the restore.
     */
    public static RestoreModelInfo restoreModel(final String filename,
                                                final File backupFile,
                                                final ModelKey modelKey,
                                                final StatusListener status,
                                                final boolean verify,
                                                final LoginSecret secret,
                                                final boolean replaceExisting,
                                                final DatabaseType dbType)
        throws DatabaseException
    {
        // check number of databases in a pessimistic way
        if (dbType.equals(DatabaseType.WRITE)) {
            // The license check runs before the try, so its IllegalUserActionException reaches the
            // caller unwrapped and no temp dir or file is touched.
            ensureWriteLicenseAvailable(replaceExisting);
        }

        // Captured before any restore work so the finally block can put the thread context back.
        final ThreadContext context = ThreadContext.fetchFromCurrentThread();
        RestoreFile restoreFile = null;
        TempDir tmpDir = null;
        try {

            // This IOException is wrapped into a DatabaseException by the catch below, like all
            // I/O failures here.
            if (!backupFile.exists()) {
                throw new IOException("snh: file not found: " + backupFile.getAbsolutePath());
            }

            // A fresh temp subdirectory per restore, deleted in the finally block.
            tmpDir = DefaultTempDirManager.getInstance().createTempSubDir();

            restoreFile = new RestoreFile(filename, backupFile, status, verify, secret, tmpDir);

            final Map<UpdateInfoMessageType, List<Data>> infoMessages = restoreWithServiceLoader(modelKey, restoreFile, status, dbType);

            // A backup without a software version yields an empty version string, not null.
            final String version = restoreFile.getMetaInfo().getSoftwareVersion() != null ? restoreFile.getMetaInfo().getSoftwareVersion().toString() : "";
            return new RestoreModelInfo(version, infoMessages);
        }
        catch (final ModuleException | IOException e) {
            throw new DatabaseException(
                                        UIText.textDE("Der Import der Datenbank '%1' ist fehlgeschlagen!").param("%1", Text.safeValueOf(modelKey.toString())).build(),
                                        e);
        }
        catch (final TimeoutException e) {
            throw new DatabaseException(
                                        UIText.textDE("Der Import der Datenbank '%1' ist fehlgeschlagen. Der Server führt eine längere Aktion aus.")
                                                .param("%1", Text.safeValueOf(modelKey.toString())).build(),
                                        e);
        }
        catch (final DatabaseAccessException e) {
            // restoreFile may still be null here; the log line then omits the version.
            logRestoreFailure(restoreFile, modelKey);
            final Throwable cause = e.getTargetException();
            Data errorMessage = LNException.getMessageDataFrom(cause);
            // An OutOfMemoryError as the cause, or as the cause's cause, is reported with a memory
            // message instead of its own text.
            if ((cause instanceof OutOfMemoryError) || (ThrowableUtil.getCause(cause) instanceof OutOfMemoryError)) {
                errorMessage = UIText.DE("Die Transaktion auf dem Server ist fehlgeschlagen, da der zur Verfügung stehende Hauptspeicher nicht ausreicht!");
            }

            // With no usable message the whole exception is wrapped; otherwise the message is kept
            // with the inner cause.
            throw errorMessage.isNIL() ? new DatabaseException(e) : new DatabaseException(errorMessage, cause);
        }
        catch (final DatabaseException e) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw e;
        }
        catch (final Exception e) {
            // Catches everything else, including the IllegalStateException for an existing
            // database directory.
            throw new DatabaseException(UIText.textDE("Der Import der Datenbank '%1' ist fehlgeschlagen!").param("%1", Text.safeValueOf(modelKey.toString())).build(), e);
        }
        finally {
            // Input streams are closed before the temp directory is deleted.
            if (restoreFile != null) {
                restoreFile.closeInputStreams();
            }
            if (tmpDir != null) {
                try {
                    DefaultTempDirManager.getInstance().deleteTempSubDir(tmpDir);
                }
                catch (IOException e) {
                    // An exception thrown in finally replaces any exception or return value of the
                    // try block.
                    throw new DatabaseException(e);
                }
            }
            context.restoreToCurrentThread();
        }
    }

    private static void ensureWriteLicenseAvailable(final boolean replaceExisting)
    {
        final IMDBManager imdbManager = IMDBManager.instance();
        final int existingDbCount = imdbManager.getWriteDatabaseCount();
        // Counts the database being restored; replaceExisting takes it back out. With 2 existing
        // and a limit of 2, a new one gives 3 and is refused, a replacement gives 2 and passes.
        int dbCount = existingDbCount + 1;
        if (replaceExisting) {
            dbCount--;
        }
        final int defaultDatabases = LicenseController.getInstance().getLicense().getMaxWritableDatabases();
        if (dbCount > defaultDatabases) {
            throw new IllegalUserActionException(UITextBlock.DE("Die Datenbank kann nicht angelegt werden, da auf dem Server bereits die durch den Lizenzumfang erlaubte Anzahl an "
                    + "Datenbanken mit Schreibzugriff " + "vorhanden ist!\n"
                    + "Löschen Sie nicht mehr benötigte Datenbanken mit Schreibzugriff oder setzen Sie sich mit ihrem Examplesoft-Consultant in Verbindung, um Ihre Lizenz zu erweitern."));
        }
    }

    /*
     * Logs some information about the failure to restore this database. Tries to
     * find out the version this database originates from.
     */
    private static void logRestoreFailure(final RestoreFile restoreFile, final ModelKey modelKey)
    {
        final String versionString = getVersionString(restoreFile);
        if (versionString == null) {
            Logger.fatal(Text.safeValueOf("error while restoring database '" + modelKey + "'"));
            return;
        }
        Logger.fatal(Text.safeValueOf("error while restoring database '" + modelKey + "' of version '" + versionString + "'"));
    }

    /**
     * Null at any level yields null, so the caller logs without a version.
     */
    private static String getVersionString(final RestoreFile restoreFile)
    {
        if (restoreFile == null) {
            return null;
        }
        final ModelMetaInfo metaInfo = restoreFile.getMetaInfo();
        if (metaInfo == null) {
            return null;
        }
        final SoftwareVersion versionRef = metaInfo.getSoftwareVersion();
        if (versionRef == null) {
            return null;
        }
        return versionRef.toString();
    }

    private static Map<UpdateInfoMessageType, List<Data>> restoreWithServiceLoader(final ModelKey modelKey,
                                                                                   final RestoreFile restoreFile,
                                                                                   final StatusListener status,
                                                                                   final DatabaseType dbType)
        throws DatabaseException, IOException, TimeoutException, DatabaseAccessException, ModuleException, ClassNotFoundException, InterruptedException, ExecutionException, InstantiationException, IllegalAccessException

    {

        // Missing meta info or a file that is not a restore backup fails before any database is
        // created.
        final ModelMetaInfo metaInfo = restoreFile.getMetaInfo();

        if (metaInfo == null) {
            throw new DatabaseException(UIText.textDE("Die Datei '%1' enthält keine MetaInfo-XML-Datei!").param("%1", Text.safeValueOf(restoreFile.getOriginalFileName())).build());
        }

        if (!metaInfo.isRestoreBackup()) {
            throw new DatabaseException(UIText.textDE("Die Datei '%1' ist keine Datenbank-Datensicherung!").param("%1", Text.safeValueOf(restoreFile.getOriginalFileName()))
                    .build());
        }

        /* The ServiceLoader is created lazily through a Supplier,
         * using the class loader of this class.
         */

        final Supplier<ServiceLoader<DatabaseManagementService>> supplier = () -> ServiceLoader.load(DatabaseManagementService.class,
                                                                                                     BackupRestoreUtils.class.getClassLoader());

        return performRestore(modelKey, restoreFile, ServiceProvider.getService(DatabaseManagementService.class, supplier), status, dbType);

    }

    private static Map<UpdateInfoMessageType, List<Data>> performRestore(final ModelKey modelKey,
                                                                         final RestoreFile restoreFile,
                                                                         final DatabaseManagementService service,
                                                                         final StatusListener status,
                                                                         final DatabaseType dbType)
        throws DatabaseException, IOException, TimeoutException, DatabaseAccessException, ModuleException, ClassNotFoundException, InterruptedException, ExecutionException, InstantiationException, IllegalAccessException

    {
        // Progress is reported as step 1 of 1; only the detail text changes between the two
        // updates.
        status.statusChanged(new Status(UIText.textDE("Datenbank '%1' importieren").param("%1", modelKey.getName()).build(), 1, 1, UIText.DE("Erzeuge Datenbank")));

        final File oFile = DirectoriesConfig.getCurrentDatabaseDir(modelKey);
        // An existing database directory is never overwritten; the restore aborts before anything
        // is created.
        if (oFile.exists()) {
            throw new IllegalStateException("database '" + modelKey + "' exists already!");
        }

        // The encryption key is created from the model name.
        final Password pass = ServerConfig.getInstance().createModelEncryptionKey(modelKey.getName().stringValue());
        final ModuleIMDB moduleIMDB = IMDBManager.instance().createEmptyFileBasedDatabase(modelKey, oFile, dbType, pass).getBaseIMDB();

        // Order: init, restore, log messages, report success, finish initialization, then report
        // the instance count.
        service.init(status, modelKey);
        final Map<UpdateInfoMessageType, List<Data>> resultMessages = service.restoreModel(restoreFile);
        UpdateInfoMessageUtil.logInfoMessages(resultMessages, modelKey);
        service.modelRestoreSuccessful(moduleIMDB.getDatabaseAccessExecutor());
        final int nrOfInstances = moduleIMDB.initializationFinished();
        service.modelRestoreFinished(nrOfInstances);

        // Memory use is estimated from the instance count returned by initializationFinished.
        MemoryUsageManager.instance().addIMDBMemoryInformation(moduleIMDB, ModuleIMDB.convertObjectCountToMemoryUsage(nrOfInstances));

        status.statusChanged(new Status(UIText.textDE("Datenbank '%1' importieren").param("%1", modelKey.getName()).build(),
                                        1, 1,
                                        UIText.DE("Speichern in der Datenbank")));
        // InsufficientMemoryException while storing is ignored, so the restore still returns its
        // messages.
        try {
            DatabaseUtils.storeIMDB(moduleIMDB, false);
        }
        catch (final InsufficientMemoryException e) {

        }
        return resultMessages;
    }

}
