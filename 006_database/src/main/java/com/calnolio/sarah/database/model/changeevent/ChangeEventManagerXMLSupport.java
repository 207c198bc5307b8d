/*
 * Hooks the change-event log into the XML backup and restore sequence under the name
 * "ChangeEventManager". Backup hands the backup file to the current ChangeEventManager. Restore
 * replays the change-event log file from the restore file unless the database being restored is
 * empty. Both restore paths end by calling MasterSlaveConnector.connectToMaster and reporting
 * success.
 */
package com.calnolio.sarah.database.model.changeevent;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.database.model.tree.multidimension.MasterSlaveConnector;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.File;
import java.io.IOException;

import ln.imdb.DatabaseException;

public class ChangeEventManagerXMLSupport extends DefaultXMLSequence
{
	/**
	 * Key under which currentFinalizer looks up the finalizer through XMLImportFinalizer.current.
	 */
	private static final String finalizerName = "ChangeEventXMLFinalizer";
	
	public static XMLImportFinalizer currentFinalizer(){ return XMLImportFinalizer.current(finalizerName); }
	
	
	
	public ChangeEventManagerXMLSupport()
	{
		super("ChangeEventManager");
	}

	
	@SuppressWarnings("ThrowableInstanceNotThrown")
	@Override
	protected boolean doExecuteRestore(XMLSequence.RestoreContext restoreContext, RestoreFile restoreFile) throws IOException, DatabaseException
	{
		try
		{
			// An empty database has no change events to replay, so only the master connection is
			// made. This checks the restore file of the current XMLRestoreContext, not the
			// restoreFile parameter.
			if( XMLRestoreContext.current().getRestoreFile().isEmptyDatabase() )
			{
				MasterSlaveConnector.connectToMaster();
				return true;
			}
		}
		catch( IOException ioException )
		{
			// Rethrows the caught IOException itself, unchanged, through the helper below.
			throw passThroughIOException(ioException);
		}
		
		final File changeEventFile = restoreFile.getChangeEventLogFile();
		final ChangeEventManager changeEventManager = ChangeEventManager.current();
		// The change events are restored before connectToMaster runs, in the same order as the
		// empty-database path minus the replay.
		changeEventManager.getReadWriteHandler().executeRestorePersistentChangeEvents(changeEventFile);

		MasterSlaveConnector.connectToMaster();
		return true;
	}

	
	@Override
	protected boolean doExecuteBackup(XMLSequence.BackupContext backupContext, BackupFile backupFile) throws IOException, DatabaseException
	{
		// Whatever fillBackupFile returns becomes this step's result.
		return ChangeEventManager.current().fillBackupFile(backupFile);
	}


	/**
	 * Returns its argument as is, so the throw at the call site rethrows the original exception
	 * object.
	 */
	private static IOException passThroughIOException(IOException exceptionToPassThrough){ return exceptionToPassThrough; }
}
