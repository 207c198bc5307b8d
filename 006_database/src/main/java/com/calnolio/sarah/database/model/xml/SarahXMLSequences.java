/*
 * Backs up and restores the parts of one in-memory database, one nested DefaultXMLSequence
 * subclass per part, each pairing a restore step with a backup step. Most sequences read or write
 * one named XML sub-file through XMLFileReader or XMLFileWriter and hand it to a manager taken
 * from ModelRoot.current() or a singleton, so a current model and transaction must be active when
 * they run. DatabaseConfigSequence also registers the database's expected memory with
 * MemoryUsageManager and checks for enough memory before data is loaded.
 * ExternalJarFilesRestoreSequence is restore-only: it matches config entries to jar files,
 * recomputes checksums, drops duplicates and listed UUIDs, then registers the jars and notifies
 * connected clients.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionManager;
import com.calnolio.sarah.database.model.time.PersistentDeviantYearConfig;
import com.calnolio.sarah.database.model.tree.multidimension.MasterSlaveConnector;
import com.calnolio.sarah.server.communication.framework.internal.CustomerProgramServerFileManager;
import com.calnolio.sarah.server.config.persistent.container.PersistentCustomerProgramFileName;
import com.calnolio.sarah.server.config.persistent.customerprogram.CustomerProgramFile;
import com.calnolio.sarah.server.config.persistent.customerprogram.ExtJarLegacyImportInformation;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.model.customerprogramfile.DatabaseCustomerProgramFileConfigHandler;
import com.calnolio.sarah.server.model.externaljar.ExternalJarObjectConfigHandler;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.ModelMetaInfo;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.InsufficientMemoryException;
import com.calnolio.sarah.shared.datamodel.ExternalJarObject;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Groups the sequence classes and has no members of its own; the nested constructors are private
 * or package-private, so sequences are built only from this package.
 */
class SarahXMLSequences {
	/**
	 * Sequence for the database configuration and the object count of a database.
	 */
	public static class DatabaseConfigSequence extends DefaultXMLSequence {

		/**
		 * Written on backup and compared exactly on restore; a stored file with any other version
		 * makes restore throw IllegalArgumentException.
		 */
		private static final String versionId = "1.0";
		/**
		 * Count taken when the instance was created and written as the ObjectCount element on
		 * backup; -1 when built by createEmpty.
		 */
		private final int objectCount;

		/**
		 * Iterates the persistent objects with a callback that does nothing, only to get their
		 * count, then registers the memory derived from that count for this database before
		 * keeping the count for the backup.
		 */
		static DatabaseConfigSequence createFromImdb(ModuleIMDB imdb) throws DatabaseException {
			int objectCount = imdb.iteratePersistentObjects(DatabaseIteratorCallback.NOTHING);
			MemoryUsageManager.instance().addIMDBMemoryInformation(imdb, ModuleIMDB.convertObjectCountToMemoryUsage(objectCount));
			return new DatabaseConfigSequence(objectCount);
		}

		/**
		 * No objects are counted here, so a backup from this instance would store -1 as
		 * ObjectCount.
		 */
		static DatabaseConfigSequence createEmpty() {
			return new DatabaseConfigSequence(-1);
		}

		private DatabaseConfigSequence(int objectCount) {
			super("DatabaseConfig");
			this.objectCount = objectCount;
		}

		/**
		 * Backups without a DatabaseConfig entry take the legacy memory path; otherwise the stored
		 * config is applied and the stored object count, converted to memory usage, is registered
		 * before the memory check runs.
		 */
		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException, DatabaseException {
			ModuleIMDB imdb = Transaction.current().getIMDB();

			if (!file.containsSubModelKey("DatabaseConfig")) {
				checkLegacyMemory(imdb);
				return true;
			}

			try (XMLFileReader xmlFileReader = file.getXMLFileReader("DatabaseConfig")) {
				xmlFileReader.load();

				// Guards against config files written in a format this code cannot read.
				if (!xmlFileReader.getVersionID().equals(versionId)) {
					throw new IllegalArgumentException("unsupported versionID = " + xmlFileReader.getVersionID());
				}

				// get config
				LNElement xmlElement = xmlFileReader.getRootLNElement();

				// apply the config
				imdb.getDatabase().initConfig(xmlElement);

				// get the object count
				var objectCount = ModuleIMDB.convertObjectCountToMemoryUsage(XMLUtil.getInteger(xmlElement.getChild("ObjectCount"), "value"));

				// Registering first means the following check already accounts for this database's
				// expected size.
				MemoryUsageManager.instance().addIMDBMemoryInformation(imdb, objectCount);
				try {
					DatabaseUtils.checkAndReleaseMemoryIfNeeded(imdb, true);
				} catch (InsufficientMemoryException e) {
					// Turns the memory failure into a DatabaseException keyed by this database's
					// model key, so the restore aborts with a message for the administrator.
					throw e.createDatabaseExceptionForAdmin(imdb.getModuleKey().getModelKey());
				}

				return true;
			}
		}

		/**
		 * Puts the live database config element under the file's root, adds an ObjectCount
		 * sibling, then closes the writer; restore reads both back from the same root.
		 */
		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			XMLFileWriter xmlFileWriter = file.getXMLFileWriter("DatabaseConfig");

			xmlFileWriter.setVersionID(versionId);

			LNElement rootLNElement = Transaction.current().getIMDB().getDatabase().getConfig().getXMLElement();

			// add the returned config element to the just created XML file
			xmlFileWriter.getLNRootElement().addChild(rootLNElement);

			// The value attribute is what restore reads back with XMLUtil.getInteger, so both
			// sides must keep this element and attribute name.
			LNElement objectCountElement = new LNElement("ObjectCount");
			objectCountElement.setAttribute("value", XMLUtil.toString(objectCount));

			xmlFileWriter.getLNRootElement().addChild(objectCountElement);

			xmlFileWriter.close();

			return true;
		}

		/**
		 * This method is called when importing an old backup that contains no information about the objectCount (created before release 8.3).
		 * <p>
		 * It first checks the memory statistic to see how much memory is available. Then the maximal value (size of memory or at least 1)
		 * for this database is added to the statistics and the database can be loaded.
		 */
		private void checkLegacyMemory(ModuleIMDB imdb) throws DatabaseException {
			// The provider supplies the physical memory total and the basic server usage used for
			// the estimate below.
			var memoryUsageProvider = MemoryUsageManager.instance().createMemoryUsageProvider();

			// add the maximal possible value for this database
			var memory = memoryUsageProvider.getTotalPhysicalInBytes() - memoryUsageProvider.getBasicServerUsageInBytes();

			// just use a minimal value of 1 so that a value greater 0 is added anyway
			memory = Math.max(memory, 1);

			// Example: 16 GiB physical and 2 GiB basic server usage register 14 GiB for this
			// database; if basic usage exceeds the total, the negative difference is raised to 1
			// so a positive value is still registered.
			MemoryUsageManager.instance().addIMDBMemoryInformation(imdb, memory);
			try {
				DatabaseUtils.checkAndReleaseMemoryIfNeeded(imdb, true);
			} catch (InsufficientMemoryException e) {
				// Because the estimate claims all remaining memory, a failure here means other
				// loaded databases are in the way, which is why the message asks to shut all of
				// them down.
				throw new DatabaseException(UIText.DE(
						"Eine Datensicherung, die vor dem Release 8.3 erstellt wurde, kann nur importiert werden, wenn keine Datenbanken geladen sind. Bitte fahren Sie zun\u00e4chst alle Datenbanken herunter!"));
			}
		}
	}

	/**
	 * Sequence for the period model of a database.
	 */
	public static class PeriodModelXMLSequence extends DefaultXMLSequence {

		/**
		 * Name of the sub-file inside the backup that holds the period model.
		 */
		private final String fileName;
		/**
		 * When false, restore sets up defaults instead of reading the file; backup ignores this
		 * flag and always writes.
		 */
		private final boolean importData;

		PeriodModelXMLSequence(String fileName, boolean importData) {
			super("PeriodModel");
			this.fileName = fileName;
			this.importData = importData;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// Runs before both branches, so the connector is initialised whether or not period
			// data is imported.
			MasterSlaveConnector.init();

			if (!importData) {
				initDefaultPeriodicities();
				return true;
			}

			// read standard periods

			try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
				xmlFileReader.load();

				// read Periods
				ModelRoot.current().getPeriodModel().importXML(xmlFileReader);
			}
			return true;
		}

		/**
		 * Creates the year config with id 1, a localized short name and display text, and
		 * activates the periodicities with the byte codes 2, 3 and 6.
		 */
		private void initDefaultPeriodicities() {
			new PersistentDeviantYearConfig(1,
					UIName.DE("KJ").translate(BaseLocaleManager.getDataFormatContext()),
					DisplayDataFormatContextManager.toDisplayString(UIText.DE("Kalenderjahr")))
					.setActivatedPeriodicities(new byte[] { 2, 3, 6 });
		}

		/**
		 * Exports the current period model into the named sub-file and closes it.
		 */
		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// write standard periods

			XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
			ModelRoot.current().getPeriodModel().exportXML(xmlFileWriter);

			xmlFileWriter.close();

			return true;
		}
	}

	/**
	 * Sequence for the user model of a database.
	 */
	public static class UserXMLSequence extends DefaultXMLSequence {

		private final String fileName;

		UserXMLSequence(String fileName) {
			super("UserModel");
			this.fileName = fileName;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// Opens the named sub-file, loads it, and lets the user model read its users from it;
			// the reader is closed by the try block.
			try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
				xmlFileReader.load();

				// read Users
				ModelRoot.current().getUserModel().importXML(xmlFileReader);
			}
			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {

			// Exports the user model to the named sub-file and closes the writer.
			XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
			ModelRoot.current().getUserModel().exportXML(xmlFileWriter);
			xmlFileWriter.close();

			return true;
		}
	}

	/**
	 * Sequence for the text templates of a database.
	 */
	public static class TextTemplateManagerXMLSequence extends DefaultXMLSequence {

		private final String fileName;

		TextTemplateManagerXMLSequence(String fileName) {
			super("TextTemplateManager");
			this.fileName = fileName;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// Loads the named sub-file and passes it to the text template manager; the reader is
			// closed even if the import throws.
			try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
				xmlFileReader.load();

				// read Text templates
				ModelRoot.current().getTextTemplateManager().importXML(xmlFileReader);
			}
			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// write text templates
			XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
			// Writes all text templates into the sub-file before it is closed.
			ModelRoot.current().getTextTemplateManager().exportXML(xmlFileWriter);

			xmlFileWriter.close();
			return true;
		}
	}

	/**
	 * Sequence for the operation protocol of a database.
	 */
	public static class OperationProtocolXMLSequence extends DefaultXMLSequence {

		private final String fileName;
		private final boolean importData;

		OperationProtocolXMLSequence(String fileName, boolean importData) {
			super("OperationProtocol");
			this.fileName = fileName;
			this.importData = importData;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// Without import, the protocol only logs the current configuration and nothing is read
			// from the backup.
			if (!importData) {
				ModelRoot.current().getOperationProtocol().logCurrentConfiguration();
				return true;
			}

			// A backup without a protocol file is accepted as is; restore returns true without
			// importing.
			if (!file.containsSubModelKey(fileName)) {
				return true;
			}

			try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
				xmlFileReader.load();
				// read operation protocol
				ModelRoot.current().getOperationProtocol().importXML(xmlFileReader);
			}

			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// The writer is closed in the finally block, so it is closed even when the export
			// throws.
			XMLFileWriter writer = null;
			try {
				// write operation protocol

				writer = file.getXMLFileWriter(fileName);
				ModelRoot.current().getOperationProtocol().exportXML(writer);
			} finally {
				if (writer != null) {
					writer.close();
				}
			}

			return true;
		}
	}

	/**
	 * Sequence for the model files of a database.
	 */
	public static class ModelFilesSequence extends DefaultXMLSequence {

		ModelFilesSequence() {
			super("ModelFileManager");
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// The result comes from the model file manager, so unlike most sequences here this
			// restore can return false.
			return ModelRoot.current().getModelFileManager().executeRestore(file);
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// Backup result likewise comes from the model file manager.
			return ModelRoot.current().getModelFileManager().executeBackup(file);
		}
	}

	/**
	 * Backup-only sequence: restore throws UnsupportedOperationException, and backup adds one
	 * ModelMetaInfo XML element built from the current ModelRoot's ids, domain map, description,
	 * version and last change data.
	 */
	public static class MetaInfoSequence extends DefaultXMLSequence {

		MetaInfoSequence() {
			super("MetaInfo");
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			throw new UnsupportedOperationException("");
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			ModelRoot root = ModelRoot.current();
			int lastAdamID;
			// The root's last id is stored only when the license reports isAdam; otherwise 0 is
			// written in its place.
			if (LicenseController.getInstance().getLicense().isAdam()) {
				lastAdamID = root.getLastID();
			} else {
				lastAdamID = 0;
			}
			file.addXMLFile(new ModelMetaInfo(root.getLastObjectID(),
					root.getDomainManagerToLastDomainIDMap(), root.getDescription(),
					root.getSarahVersion(), root.getLastChangeTime(), root.getLastChangeUserOID(),
					lastAdamID, true).getXMLElement());

			return true;
		}
	}

	/**
	 * Restores the persisted tree node hierarchy and the current workspace configuration
	 */
	final static class WorkspaceManagerXMLSequence extends DefaultXMLSequence {

		private final String fileName;
		private final boolean importData;

		WorkspaceManagerXMLSequence(String fileName, boolean importData) {
			super("WorkspaceManager");
			this.fileName = fileName;
			this.importData = importData;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// With import the workspace manager rebuilds hierarchy and workspaces from the file;
			// without it, initLegacy sets defaults and the backup is not read.
			if (importData) {
				try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
					xmlFileReader.load();
					// restore and initialize the hierarchy and workspaces
					ModelRoot.current().getWorkspaceManager().importXML(xmlFileReader);
				}
			} else {
				// secured default values
				ModelRoot.current().getWorkspaceManager().initLegacy();
			}
			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {

			// Exports the workspace manager to the named sub-file and closes it.
			XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
			ModelRoot.current().getWorkspaceManager().exportXML(xmlFileWriter);
			xmlFileWriter.close();

			return true;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static class ExternalJarFilesRestoreSequence extends DefaultXMLSequence {

		/**
		 * Database whose customer program config receives the jars; its name also appears in the
		 * log and info messages.
		 */
		private final ModelKey modelKey;

		ExternalJarFilesRestoreSequence(ModelKey modelKey) {
			super("ExtJarRestoreHandler");
			this.modelKey = modelKey;
		}

		/**
		 * Looked up with a null sub-path in the restore file; when absent the backup is treated as
		 * having no external jars.
		 */
		private final static String configFileName = "ext_client_jars.config";

		/**
		 * Set that contains all UUIDs for whom we need to explicitly skip the import.
		 */
		private static final Set<String> legacyJarUuids = Set.of(
				"0e9c71b7-d351-4bd4-9f74-eb8d22528cc2", "164c89c2-aba7-40e0-afad-8b6cbb2bd07e",
				"18212f51-13bf-41c8-a01b-0c633d1f3559", "22fb50c2-d408-4973-9f17-3f913c9510a4",
				"4c101e60-b51e-425d-a394-1f6c531a4150", "5849840d-e04f-4e12-ac24-b2cd98977303",
				"77031bd2-dfa3-41dd-9bbb-364902873c8b", "7e79c955-7554-4042-a3b4-90614240e7e7",
				"a028e07f-97c2-4f4a-99b4-2ffb1696aca0", "da9cfef7-6586-432b-8d96-07a0dd05d305",
				"e0b3061f-996e-4f04-a2d2-db53adfc7d89", "edfd1ff5-b96e-4385-b8a9-7c3d8c7073aa",
				"fea61336-1b33-4f79-97fb-689b8a81a475", "ff1a1444-6d5d-4aa6-8696-5e34319e2de3");

		/**
		 * Steps must run in this order: checksums are fixed before duplicates are found,
		 * duplicates are removed before the UUID filter, and the customer program config is saved
		 * before connected clients are notified.
		 */
		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// The config file contains the jar file entries.
			// This file is mandatory to be able to restore external jars.
			File jarConfigFile = file.getFile(null, configFileName);
			// No config file means no jars to restore, so restore returns true without touching
			// the customer program config.
			if (jarConfigFile == null) {
				// database doesn't contain custom program files
				return true;
			}

			// The file names can be matched with the meta data from the config file
			Map<String, File> jarFiles = normalizeJarPaths(file.getExtJarFileMap());

			// check if there are any files to restore
			if (jarFiles.isEmpty()) {
				// Config present but no jar files: nothing is registered and restore returns true.
				return true;
			}

			// load jar config
			List<ExternalJarObject> jarObjects = ExternalJarObjectConfigHandler.loadExternalJarObjectsFromConfig(jarConfigFile);
			// fix checksum
			LinkedHashMap<String, ExternalJarObject> checkSumLookup = new LinkedHashMap<>();
			// Keyed by identity so two config entries that compare equal are still tracked
			// separately as duplicates.
			Map<ExternalJarObject, ExternalJarObject> duplicates = new IdentityHashMap<>();
			for (ExternalJarObject entry : jarObjects) {

				// Every config entry must have a matching jar file after path normalisation; a
				// missing one aborts the restore.
				File file1 = jarFiles.get(entry.getServerNameOrJarPath());
				if (file1 == null) {
					throw new IllegalStateException("no external jar file for '" + entry.getServerNameOrJarPath() + "' found!");
				}

				// The checksum is always computed from the file itself; the stored value is only
				// filled in when empty or replaced with a warning when it differs.
				String checkSum = FileUtil.calculateCheckSumAsBinaryFile(file1);
				if (StringUtil.isEmpty(entry.getCheckSum())) {
					// no checksum in the config, set it now!
					entry.setCheckSum(checkSum);
				} else if (!checkSum.equals(entry.getCheckSum())) {
					// if it is set then we expect that it matches, otherwise it is adjusted
					Logger.warning(UITextBlock
							.textDE("F\u00fcr die importierte Programmbibliothek '%1' musste die Pr\u00fcfsumme angepasst werden!")
							.param("%1", TextBlock.safeValueOf(entry.getServerNameOrJarPath())).build());
					entry.setCheckSum(checkSum);
				}

				// The first entry with a checksum is kept. Example: entries A, B, C where C's file
				// matches A's checksum give duplicates {C→A}, so C is removed later and A stays.
				if (checkSumLookup.containsKey(checkSum)) {
					// there is already an entry, remember the duplicate to be deleted later on
					duplicates.put(entry, checkSumLookup.get(checkSum));
				} else {
					// ok to add to normal jar config
					checkSumLookup.put(checkSum, entry);
				}
			}

			// Drops the later duplicates before filtering, so the legacy UUID check sees only kept
			// entries.
			removeDuplicateJars(jarObjects, duplicates);

			// skip the legacy tools.jar entries
			List<ExternalJarObject> filteredJarObjects = jarObjects.stream().filter(externalJarObject -> {
				try {
					String uuid = externalJarObject.getUuid();
					// Entries without a UUID always pass; entries whose UUID is in legacyJarUuids
					// are logged and left out of the import.
					if (uuid != null && legacyJarUuids.contains(uuid)) {
						Logger.info("UPDATE.MESSAGES",
								UITextBlock.textDE(
										"Die importierte Programmbibliothek 'tools.jar' mit der UUID '%1' wurde beim Import der Datenbank '%2' entfernt!")
										.param("%1", TextBlock.safeValueOf(uuid))
										.param("%2", this.modelKey.getName()).build());
						return false;
					}
				} catch (IllegalStateException e) {
					throw e;
				}
				return true;
			}).collect(Collectors.toList());

			// restores and overwrites existing jar files
			ExtJarLegacyImportInformation importResult = ServerConfig.getInstance().getCustomerProgramConfig()
					.addLegacyJars(jarFiles, filteredJarObjects, modelKey);

			// customer program config must be updated before the server files are synced!
			DatabaseCustomerProgramFileConfigHandler.saveCustomerProgramFiles(modelKey, importResult.getDatabaseProgramFiles());

			// now reload the customer program files and update clients that are already connected
			CustomerProgramServerFileManager.getInstance().notifyServerCustomerProgramFileUpdate(modelKey);

			// info message for admin
			addImportInfoMessage(importResult.getNewServerProgramFiles());

			// Reached after the jars are registered, the config saved, clients notified and the
			// info message queued.
			return true;
		}

		/**
		 * Queues one info message listing the view file names, joined by commas, of server program
		 * files the import added; nothing is queued when none were added.
		 */
		private void addImportInfoMessage(List<CustomerProgramFile> newServerFiles) {
			List<String> viewFileNames = newServerFiles.stream().map(CustomerProgramFile::getFileName).map(PersistentCustomerProgramFileName::getViewFileName)
					.collect(Collectors.toList());

			if (!viewFileNames.isEmpty()) {
				Text files = Text.valueOf(String.join(",", viewFileNames));
				// Needs an active XMLRestoreContext, so this runs only inside a restore.
				XMLRestoreContext.current().addInfoMessage(UpdateInfoMessageUtil.UpdateInfoMessageType.CUSTOMER_PROGRAM_FILE,
						UITextBlock.textDE("Die folgenden externen Bibliotheken wurden durch den Import der Datenbank '%1' hinzugef\u00fcgt: %2.")
								.param("%1", this.modelKey.getName()).param("%2", files).build());
			}

		}

		/**
		 * Uses the iterator's remove so entries can be dropped while walking the list; each
		 * removed entry is logged as fatal together with the kept entry it duplicates.
		 */
		private void removeDuplicateJars(List<ExternalJarObject> jarObjects, Map<ExternalJarObject, ExternalJarObject> duplicates) {

			Iterator<ExternalJarObject> jarIterator = jarObjects.iterator();
			while (jarIterator.hasNext()) {
				ExternalJarObject entry = jarIterator.next();
				if (duplicates.containsKey(entry)) {
					// remove duplicate from list and log an error!
					jarIterator.remove();
					Logger.fatal(UIText
							.textDE("Es wurden zwei externe Bibliotheken '%1' und '%2' mit der gleichen Pr\u00fcfsumme gefunden!")
							.param("%1", Text.safeValueOf(entry.getName())).param("%2", Text.valueOf(duplicates.get(entry).getName())).build());
				}
			}

		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// Backups no longer contain external jars; only restore of older backups is supported
			// by this sequence.
			throw new IllegalStateException("no backup for external jars anymore!");
		}

		/**
		 * Normalize the file path such that '\' is replaced by '/'.
		 */
		private Map<String, File> normalizeJarPaths(Map<String, File> jarFiles) {
			// Keys that differ only by slash direction collapse into one entry, and which file
			// survives depends on the source map's iteration order.
			Map<String, File> result = new HashMap<>();
			for (Map.Entry<String, File> entry : jarFiles.entrySet()) {
				result.put(entry.getKey().replace('\\', '/'), entry.getValue());
			}
			return result;
		}
	}

	/**
	 * Copies the stored customer program file config back into this database's config location on
	 * restore, and on backup adds that config file to the backup when it exists; it uses the same
	 * sequence name as ExternalJarFilesRestoreSequence.
	 */
	public static class CustomerProgramFilesRestoreSequence extends DefaultXMLSequence {

		private final ModelKey modelKey;

		CustomerProgramFilesRestoreSequence(ModelKey modelKey) {
			super("ExtJarRestoreHandler");
			this.modelKey = modelKey;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// Restore the customer program file configuration
			File configFile = file.getFile(null, "customer_program_files.config");
			// A backup without the config file leaves any existing target config as it is.
			if (configFile != null) {
				// there is a config file, store it
				File targetConfigFile = DatabaseCustomerProgramFileConfigHandler.getConfigFile(modelKey, false);
				// make sure directory exists
				FileSupport.createFileWithParentStructure(targetConfigFile);
				// copy the restored file
				FileSupport.copyFile(configFile, targetConfigFile);
			}
			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// Save the customer program file configuration
			File configFile = DatabaseCustomerProgramFileConfigHandler.getConfigFile(modelKey, false);
			// A database without a customer program config adds nothing to the backup.
			if (configFile.exists()) {
				// there is a config file, store it
				try (InputStream inputStream = new FileInputStream(configFile);
						OutputStream outputStream = file.addFile(null, configFile.getName())) {
					// The backup entry is named after the config file; the streams are closed by
					// the copy and again by the try block.
					IOService.get().copyAndCloseStreams(inputStream, outputStream);
				}
			}
			return true;
		}
	}

	/**
	 * Restores and backs up the licensable node manager through one named XML sub-file, in the
	 * same read-and-import or export-and-close pattern as the other single-file sequences.
	 */
	static final class LicensableNodeManagerXMLSequence extends DefaultXMLSequence {

		private final String fileName;

		LicensableNodeManagerXMLSequence(String fileName) {
			super("LicensableNodeManager");
			this.fileName = fileName;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// Loads the licensable node sub-file and imports it; the reader is closed by the try
			// block.
			try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
				xmlFileReader.load();
				// read licensable nodes
				ModelRoot.current().getLicensableNodeManager().importXML(xmlFileReader);
			}
			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// write licensable nodes
			XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
			// Writes the licensable nodes before the writer is closed.
			ModelRoot.current().getLicensableNodeManager().exportXML(xmlFileWriter);
			xmlFileWriter.close();

			return true;
		}
	}

	/**
	 * Sequence for the delayed executions of a database.
	 */
	public static class DelayedExecutionXMLSequence extends DefaultXMLSequence {

		/**
		 * Name of the sub-file holding the delayed executions; the sequence itself is registered
		 * under DelayedTransaction.
		 */
		private final String fileName;

		DelayedExecutionXMLSequence(String fileName) {
			super("DelayedTransaction");
			this.fileName = fileName;
		}

		@Override
		protected boolean doExecuteRestore(RestoreContext context, RestoreFile file) throws IOException {
			// read delayed transactions
			try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
				xmlFileReader.load();
				// Goes through the DelayedExecutionManager singleton rather than ModelRoot, so the
				// data reaches that manager and not the current model root.
				DelayedExecutionManager.getInstance().importXML(xmlFileReader);
			}
			return true;
		}

		@Override
		protected boolean doExecuteBackup(BackupContext context, BackupFile file) throws IOException {
			// write delayed transactions
			XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
			// Exports from the same singleton that restore imports into, then closes the writer.
			DelayedExecutionManager.getInstance().exportXML(xmlFileWriter);
			xmlFileWriter.close();

			return true;
		}
	}
}
