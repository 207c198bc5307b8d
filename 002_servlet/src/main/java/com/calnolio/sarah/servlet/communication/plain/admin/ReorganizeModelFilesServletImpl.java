/*
 * Serves an admin request that deletes the orphaned model files of one database inside a write
 * access, then copies that database to a new key through a backup and restore. It works only in a
 * development environment and only with assertions enabled. The deletion result decides the path:
 * no model files or no orphans end the call with a message and no backup. Otherwise a backup goes
 * into a new temp subdirectory, is restored under the key with "_reorganized" appended, and is
 * then deleted. The orphan OIDs go to the server log, capped in number, and a German summary with
 * counts is returned.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.security.SecurityToken;
import com.calnolio.lisa.security.SecurityTokenFactory;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.util.OrphanedModelFileInformation;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.ReorganizeModelFilesServlet;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.imdb.Database;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps no per-request state in fields (its only fields are static final), so all data of one call
 * lives in locals of executeReorganizeModelFiles.
 */
public class ReorganizeModelFilesServletImpl extends AbstractPlainServlet implements ReorganizeModelFilesServlet
{

    /**
     * Upper bound on OIDs written into the log message: with 1500 orphans the first 1000 are
     * listed, followed by a line of three dots, while with 3 orphans all three appear.
     */
    private static final int MAX_LISTED_OIDS = 1000;

    /** Deletes the orphaned model files of the given database and restores a backup of it under a new key. */
    @NotNull
    @Override
    public String executeReorganizeModelFiles(ModelKey modelKeyToReorganize) throws ServerAccessException
    {
        try {
            // Runs before anything else, so nothing is deleted or backed up outside a development
            // environment.
            if(!DevelopmentServiceUtil.isDevelopmentEnvironment()) {
                throw new ServerAccessException(VarChar.valueOf("Reorganizing ModelFiles not supported"));
            }
        }  catch (DatabaseException dbe) {
            throw passThrough(dbe);
        }

        try {
            // we need the assertions enabled
            if(!areAssertionsEnabled()) {
                // Returns a German hint instead of throwing, so no write access runs; the flag
                // behind it is fixed when the class is initialized.
                return "Bitte aktivieren Sie die Assertions auf dem Server mittels des VM-Parameters -ea.";
            }
        }  catch (DatabaseException dbe) {
            throw passThrough(dbe);
        }

        // 1. check if the model has some invalid model files
        try {
            final Database db = IMDBManager.instance().getDatabase(modelKeyToReorganize);
            // start write transaction

            SarahWriteAccess<OrphanedModelFileInformation> writeAccess = SarahWriteAccess.createSarahWriteAccess(getAnonymousUser(),
                    "DeleteOrphanedModelFiles", () -> ModelRoot.current().getModelFileManager().deleteOrphanedModelFiles());

            // The write access runs deleteOrphanedModelFiles on the source database, so the
            // orphans are already gone from it when the counts below are read; the result carries
            // both the total number of model files and the OIDs of the deleted ones.
            OrphanedModelFileInformation orphanedInfo = db.getBaseIMDB().getDatabaseAccessExecutor().execute(writeAccess);

            long nrOfModelFiles = orphanedInfo.getNumberOfModelFiles();
            // Zero model files, or an empty OID list at the next check, end the call early with a
            // message, and no backup or restore takes place.
            if (nrOfModelFiles == 0) {
                return "Die Datenbank '" + modelKeyToReorganize + "' enthält keine ModelFiles";
            }

            List<String> deletedModelFileOidList = orphanedInfo.getOrphanedModelFileOIDs();
            if (deletedModelFileOidList.isEmpty()) {
                return "Die Datenbank '" + modelKeyToReorganize + "' enthält " + nrOfModelFiles + " ModelFiles.\nAlle ModelFiles sind gültig.";
            }

            // From here on the orphaned model files are deleted
            // 2. create backup
            SecurityToken anonymousSecurityToken = SecurityTokenFactory.createToken("xxx");
            // The backup is written into a freshly created temp subdirectory, whose path string is
            // turned into a File for backupModel.
            File tempDir = new File(DefaultTempDirManager.getInstance().createTempSubDir().getDirectoryPathAsString());
            File backupFile = BackupRestoreUtils.backupModel(getAnonymousUser(), modelKeyToReorganize, tempDir,
                    EmptyStatusListener.INSTANCE, anonymousSecurityToken, false, BackupRestoreUtils.BackupType.REAL);

            // The finally block deletes the backup file whether or not the restore succeeds.
            try {
                // 3. restore backup into _reorganized
                ModelKey reorganizedModelKey = new ModelKey(Name.safeValueOf(modelKeyToReorganize.toString() + "_reorganized"));
                BackupRestoreUtils.restoreModel(backupFile.getPath(), backupFile, reorganizedModelKey, EmptyStatusListener.INSTANCE,
                        false,
                        anonymousSecurityToken, db.getConfig().getDatabaseType());
            } finally {
                // 4. clean up: delete backup
                LisaFileSupport.deleteFileAndLogExceptions(backupFile);
            }

            StringBuilder msg = new StringBuilder("Die Datenbank '").append(modelKeyToReorganize).append("' enthielt die folgenden, unbenutzten ModelFiles:");
            try {
                // Math.min keeps subList within bounds when the list is shorter than the cap, for
                // example 3 OIDs give subList(0, 3).
                deletedModelFileOidList.subList(0, Math.min(deletedModelFileOidList.size(), MAX_LISTED_OIDS)).forEach(oid -> msg.append("\n").append(oid));
                if (deletedModelFileOidList.size() > MAX_LISTED_OIDS) {
                    msg.append("\n...");
                }
            } catch (DatabaseException dbe) {
                throw passThrough(dbe);
            }

            Logger.info(TextBlock.safeValueOf(msg));

            StringBuilder result = new StringBuilder();
            try {
                result.append("Die Datenbank '").append(modelKeyToReorganize).append("' enthält ").append(nrOfModelFiles).append(" ModelFiles.\n");
                // Exactly one deleted file gets singular wording, Davon war 1 ModelFile; with 4 it
                // becomes Davon waren 4 ModelFiles.
                if (deletedModelFileOidList.size() == 1) {
                    result.append("Davon war 1 ModelFile ungültig und wurde gelöscht.");
                } else {
                    result.append("Davon waren ").append(deletedModelFileOidList.size()).append(" ModelFiles ungültig und wurden gelöscht.");
                }
            } catch (DatabaseException dbe) {
                throw passThrough(dbe);
            }
            // Points to the log entry written above, which holds the OID list that the returned
            // text leaves out.
            result.append("\nWeitere Informationen findest du im Server-Log.");
            return result.toString();

        } catch (DatabaseException | DatabaseAccessException | WrongCharacterException | IOException | TimeoutException e) {
            // Failures from the lookup, the write access, the backup and the restore reach the
            // client as one ServerAccessException that wraps the cause; the early-return paths
            // never get here.
            throw new ServerAccessException(e);
        }
    }

    /** <b>true</b>, if assertions are disabled. */
    private static final boolean assertionsOff = !ReorganizeModelFilesServletImpl.class.desiredAssertionStatus();

    /** @return <b>true</b> if the assertions are enabled. */
    private boolean areAssertionsEnabled()
    {
        boolean ret = false;
        // assertionsOff comes from desiredAssertionStatus at class initialization, so the result
        // reflects the -ea setting the class was loaded with.
        if (!assertionsOff) {
            ret = true;
            assert ret == true;
        }
        return ret;
    }

    /**
     * Returns the given exception unchanged so that the caller can rethrow it.
     *
     * @param e   The exception to pass through
     * @return  The passed through exception.
     */
    private static DatabaseException passThrough(DatabaseException e)
    {
        return e;
    }


}
