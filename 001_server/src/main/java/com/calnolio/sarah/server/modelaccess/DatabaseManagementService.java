package com.calnolio.sarah.server.modelaccess;

import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ln.base_data.Data;
import ln.base_lang.SingletonExpectedService;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import calnolio.plaf.jre.service.imdb.module.ModuleException;

/**
 * DB-specific methods to complete the database management
 * 
 *
 */
public interface DatabaseManagementService extends SingletonExpectedService {

    /**
     * Initialize DB
     * 
     * @param statusListener
     * @param modelKey
     */
    void init(final StatusListener statusListener, final ModelKey modelKey);

    /**
     * Backup database to file
     * 
     * @param userId
     * @param dir
     * @param loginSecret
     * @param excludeLoggingData
     * @param backupType
     * @return
     * @throws IOException
     * @throws DatabaseAccessException
     * @throws TimeoutException
     * @throws DatabaseException
     */
    File backupModel(final String userId, final File dir, final LoginSecret loginSecret, final boolean excludeLoggingData,
            final BackupRestoreUtils.BackupType backupType) throws IOException, DatabaseAccessException, TimeoutException, DatabaseException;

    /**
     * Restore DB from file
     * 
     * @param restoreFile
     * @return
     * @throws IOException
     * @throws DatabaseAccessException
     * @throws TimeoutException
     * @throws DatabaseException
     * @throws ModuleException
     * @throws ClassNotFoundException
     * @throws ExecutionException
     * @throws InstantiationException
     * @throws InterruptedException
     * @throws IllegalAccessException
     */
    Map<UpdateInfoMessageUtil.UpdateInfoMessageType, List<Data>> restoreModel(RestoreFile restoreFile) throws IOException, DatabaseAccessException,
            TimeoutException, DatabaseException, ModuleException, ClassNotFoundException, ExecutionException, InstantiationException,
            InterruptedException, IllegalAccessException;

    /**
     * Mark DB successfully restored
     * 
     * @param executor
     * @throws DatabaseAccessException
     * @throws DatabaseException
     * @throws TimeoutException
     */
    void modelRestoreSuccessful(final DatabaseAccessExecutor executor) throws DatabaseAccessException, DatabaseException, TimeoutException;

    /**
     * Finish restore
     * 
     * @param restoreStep
     * @throws DatabaseException
     */
    void modelRestoreFinished(final int restoreStep) throws DatabaseException;
}
