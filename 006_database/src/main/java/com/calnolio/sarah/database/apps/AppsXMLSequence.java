/*
 * Backs up and restores the apps section as an XML file named after the sequence, handing both
 * directions to the handler from Apps.createXMLHandler. A thread-local switch lets a thread skip
 * both steps, which are then only logged as warnings. When import is off for this instance,
 * restore reads no file and only has the handler initialize missing blueprints. Both steps return
 * true on every path that completes normally.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseException;
import ln.imdb.txn.Transaction;

public class AppsXMLSequence extends DefaultXMLSequence
{
	/**
	 * Starts as false in each thread; enableForCurrentThread removes the value, so the thread
	 * falls back to false.
	 */
	private static final ThreadLocal<Boolean> disabledForThread = ThreadLocal.withInitial(() -> false);
	
	/**
	 * Fixed at construction; restore reads the XML file only when this is true.
	 */
	private boolean importEnabled;

	public AppsXMLSequence(String name, boolean importEnabled)
	{
		super(name);
		this.importEnabled = importEnabled;
	}
	
	public static void disableForCurrentThread()
	{
		disabledForThread.set(true);
	}
	
	public static void enableForCurrentThread()
	{
		disabledForThread.remove();
	}
	
	public static boolean isDisabledForCurrentThread()
	{
		return disabledForThread.get();
	}

	protected boolean doExecuteRestore(XMLSequence.RestoreContext context, RestoreFile restoreFile) throws IOException, DatabaseException
	{
		if (isDisabledForCurrentThread()) 
		{
			Logger.warning((Data) Text.valueOf("Skipping import of Apps XML sequence for database " + Transaction.current().getIMDB().getDatabase()));
		} else if (!importEnabled) {
			// With import off, restore still calls initializeMissingBlueprints but reads nothing
			// from the restore file.
			ModelRoot.current().getApps().createXMLHandler().initializeMissingBlueprints();
		} else {
			try (XMLFileReader reader = restoreFile.getXMLFileReader(getName()))
			{
				// The whole file is loaded before the handler imports from it, and the try block
				// closes the reader afterwards.
				reader.load();
				ModelRoot.current().getApps().createXMLHandler().importXML(reader);
			}
		}
		return true;
	}

	protected boolean doExecuteBackup(XMLSequence.BackupContext context, BackupFile backupFile) throws IOException
	{
		if (!isDisabledForCurrentThread())
		{
			final XMLFileWriter writer = backupFile.getXMLFileWriter(getName());
			ModelRoot.current().getApps().createXMLHandler().exportXML(writer);
			writer.close();
		}
		else
		{
			Logger.warning((Data) Text.valueOf("Skipping backup of Apps XML sequence for database " + Transaction.current().getIMDB().getDatabase()));
		}
		return true;
	}
}
