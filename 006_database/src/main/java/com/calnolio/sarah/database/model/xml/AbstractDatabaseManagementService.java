/*
 * Drives a full XML backup and restore of one model database and records import statistics for it.
 * A restore first builds a fresh model root inside a write access. It then runs an ordered master
 * sequence of sub-model, provider, file and finalizer sequences, with one or more write accesses
 * depending on what the sequences request, and finally loads each app's module data from the
 * restore file. A backup assembles a similar master sequence and runs it inside one unblocked read
 * access, then writes every app module into the backup file. init must be called first, because
 * every other entry point uses the status listener, model key or import logger it stores;
 * subclasses supply the sub-model keys, their sequences, the app file sequence and the model root.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.database.apps.PersistentApp;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.changeevent.ChangeEventManagerXMLSupport;
import com.calnolio.sarah.database.model.objectbase.FilebasedObjectBaseManagerXMLSequence;
import com.calnolio.sarah.database.model.spi.SubModelRootProviderService;
import com.calnolio.sarah.database.model.tree.TreesHierarchyXMLSupport;
import com.calnolio.sarah.database.model.tree.multidimension.MultidimensionalTreeHierarchyXMLSupport;
import com.calnolio.sarah.database.model.util.HierarchyXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.CustomerProgramFilesRestoreSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.DatabaseConfigSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.DelayedExecutionXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.ExternalJarFilesRestoreSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.LicensableNodeManagerXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.MetaInfoSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.ModelFilesSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.OperationProtocolXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.PeriodModelXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.TextTemplateManagerXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.UserXMLSequence;
import com.calnolio.sarah.database.model.xml.SarahXMLSequences.WorkspaceManagerXMLSequence;
import com.calnolio.sarah.database.model.xml.sequences.EventSourceLegacyXMLSequence;
import com.calnolio.sarah.database.model.xml.sequences.UserMetaDataXMLSequence;
import com.calnolio.sarah.database.task.TaskProjectHierarchyXMLSupport;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.DummyBackupFile;
import com.calnolio.sarah.server.model.xml.LegacyXMLUpdateHandler;
import com.calnolio.sarah.server.model.xml.MasterXMLSequence;
import com.calnolio.sarah.server.model.xml.ModelMetaInfo;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLSequence;
import com.calnolio.sarah.server.model.xml.XMLSequence.BackupContext;
import com.calnolio.sarah.server.model.xml.XMLSequence.RestoreContext;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils.BackupType;
import com.calnolio.sarah.server.modelaccess.DatabaseManagementService;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahDirectWriteAccess;
import com.calnolio.sarah.server.modelaccess.SarahUnblockedReadAccess;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil.UpdateInfoMessageType;
import com.calnolio.user.database.model.UserMetaDataRestoreContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.DatabaseException;
import ln.imdb.DirectWriteAccess;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

import calnolio.plaf.jre.service.imdb.module.ModuleException;

/**
 * Base class for database management services; subclasses choose which sub-model keys take part in
 * backup and restore and which sequence handles each key.
 */
public abstract class AbstractDatabaseManagementService implements DatabaseManagementService {

	// Initialized via init(...)
	private StatusListener statusListener;
	/**
	 * Identifies the model whose base IMDB and module IMDBs are read and written by every
	 * operation here.
	 */
	private ModelKey modelKey;
	/**
	 * Collects memory, object-count and snapshot statistics for one restore, from restoreModel
	 * through modelRestoreFinished.
	 */
	private ImportIMDBLogger importLogger;

	/**
	 * Must run before any other method; it also builds the import logger, whose log directory
	 * comes from SarahPathes and whose module key is the base module of this model.
	 */
	@Override
	public final void init(final StatusListener statusListener, final ModelKey modelKey) {
		this.statusListener = statusListener;
		this.modelKey = modelKey;
		importLogger = new ImportIMDBLogger(SarahPathes.getInstance().getIMDBStatisticsLogDir(),
				new ModuleKey(modelKey, ModuleIMDB.BASE_MODULE_ID));
	}

	/**
	 * Runs the whole restore in a fixed order: user metadata context, restore context, logger
	 * start, model initialisation, then sequences, apps and the restoreFinished hook. It returns
	 * the info messages gathered in the restore context, grouped by message type.
	 */
	@Override
	public Map<UpdateInfoMessageType, List<Data>> restoreModel(final RestoreFile file) throws IOException,
			DatabaseAccessException, TimeoutException, DatabaseException, ModuleException, ClassNotFoundException,
			ExecutionException, InstantiationException, InterruptedException, IllegalAccessException {

		final ModelMetaInfo metaInfo = file.getMetaInfo();
		// Installed before anything is read so that the user metadata sequences can find it while
		// they run.
		UserMetaDataRestoreContext.set(createUserMetaDataRestoreContext());

		final XMLRestoreContext context = new XMLRestoreContext(file, createLegacyUpdateHandler());
		importLogger.start(context);

		// Builds and installs a new model root from the counters and description stored in the
		// file's meta info before any sequence writes into the model.
		initModel(this, modelKey, metaInfo.getLastObjectID(), metaInfo.getDomainManagerToLastDomainIDMap(),
				metaInfo.getLastChangeTime(), metaInfo.getLastChangeUserOID(), metaInfo.getModelDescription(),
				metaInfo.getLastUniqueID());

		// Once the restore finishes, the listener checks that every import finalizer list has been
		// emptied.
		XMLRestoreContext.current().registerRestoreFinishedListener(blub -> {
			XMLImportFinalizer.checkIfAllFinalizerListsAreEmpty();
		});

		try {

			// A model description equal to this marker makes the restore fail on purpose with a
			// DatabaseAccessException; the finally block still kills the context and clears the
			// finalizers.
			if (metaInfo.getModelDescription() != null)
				if (metaInfo.getModelDescription().equals("fake error on restore")) {
					// Simulate an error while restoring a model.
					throw new DatabaseAccessException(new RuntimeException("fake error on restore"));
				}

			importLogger.updateMemoryUsage();
			importLogger.firstActionStarted();
			// Sequences must run before restoreApps, because the app index that restoreApps reads
			// is filled by them.
			restoreSequences(context);
			importLogger.updateMemoryUsage();
			restoreApps(context);
			importLogger.updateMemoryUsage();
			restoreFinished(context);
			importLogger.actionFinished();
			return context.getInfoMessages();
		} finally {
			// Runs on success and on failure, so the restore context is killed and the global
			// finalizers are cleared even when a sequence throws.
			context.kill();
			XMLImportFinalizer.clearAllFinalizers();
		}
	}

	/**
	 * Marks the restored root as initialised in a separate write access run as Administrator; the
	 * caller decides when the restore counts as successful.
	 */
	@Override
	public final void modelRestoreSuccessful(final DatabaseAccessExecutor execution)
			throws DatabaseAccessException, DatabaseException, TimeoutException {
		execution.execute(new SarahDirectWriteAccess("Administrator", "setModelInitialized") {

			@Override
			public void execute() {
				((ModelRoot) getRoot()).modelInitialized();
			}

		});
	}

	@Override
	public final void modelRestoreFinished(final int maxThreadsAtEnd) throws DatabaseException {
		importLogger.updateMemoryUsage();
		importLogger.setMaxLNID(IMDBManager.instance().getBaseIMDB(getModelKey()).getLastLNID());
		importLogger.updateCreatedObjects(maxThreadsAtEnd);
		importLogger.updateExistingObjects(maxThreadsAtEnd);
		// Assumes the base IMDB is a FileModuleIMDB; it records the log file length of the newest
		// snapshot, or -1 when no snapshot exists.
		importLogger.addSnapshotLogFileSize(((FileModuleIMDB) IMDBManager.instance().getBaseIMDB(getModelKey()))
				.existingSnapshots().lastAsOptional().map(snapshot -> snapshot.snapshot().logFile().file().length())
				.orElse(-1L));
		importLogger.finish();
	}

	/**
	 * Hook called after the apps are restored and before the logger marks the action finished; the
	 * default does nothing.
	 */
	protected void restoreFinished(final XMLRestoreContext context)
			throws DatabaseAccessException, DatabaseException, TimeoutException {
		// optional
	}

	/**
	 * The backup context lives only for this call and is killed whether the backup succeeds or
	 * fails.
	 */
	@Override
	public File backupModel(final String oid, final File targetFile, final LoginSecret masterKey, //
			final boolean useCompression, final BackupType backupType)
			throws IOException, DatabaseAccessException, TimeoutException, DatabaseException {
		XMLBackupContext context = new XMLBackupContext();
		try {
			return backup(oid, targetFile, context, masterKey, useCompression, backupType);
		} finally {
			context.kill();
		}
	}

	protected abstract XMLSequence getAppFileSequence();

	public abstract LegacyXMLUpdateHandler createLegacyUpdateHandler();

	public abstract UserMetaDataRestoreContext createUserMetaDataRestoreContext();

	public abstract ModelRoot createModel() throws IOException, ModuleException;

	protected final ModelKey getModelKey() {
		return modelKey;
	}


	/**
	 * The master sequence holds, in this order, the subclass sequences for each backup key, the
	 * provider sequences, model files, the database config read from the base IMDB, meta info, the
	 * app file sequence and customer program files. A DUMMY backup type writes to a
	 * DummyBackupFile, so targetFile, masterKey and the temp dir are never handed to a file.
	 */
	private File backup(final String oid, final File targetFile, final XMLBackupContext context, final LoginSecret masterKey, //
								 final boolean useCompression, final BackupType backupType)
			throws IOException, DatabaseAccessException, TimeoutException, DatabaseException {

		try {

			List<String> singleSubModelKeys = getBackupXMLKeys(context);
			DefaultXMLSequence masterSequence = new EmptyDefaultSequence("OuterSequence");

			for (String singleSubModelKey : singleSubModelKeys) {

				try {
					XMLSequence sequence = getBackupXMLSequence(context, singleSubModelKey);
					// Keys for which the subclass returns no sequence are skipped rather than
					// added as null.
					if(sequence != null) {
						masterSequence.addSequence(sequence);
					}
				} catch (Throwable e) {
					// Rethrows whatever addSequence or the subclass throws unchanged, including
					// checked exceptions.
					throw passThroughException(e);
				}
			}

			ModuleIMDB baseModule = IMDBManager.instance().getBaseIMDB(modelKey);

			// Add the backup sequences of all sub model root providers:
			getSubModelRootProviders().forEachRemaining(subModelServiceProvider -> subModelServiceProvider //
					.getBackupXMLSequences().forEach(masterSequence::addSequence));

			masterSequence.addSequence(new ModelFilesSequence());
			masterSequence.addSequence(DatabaseConfigSequence.createFromImdb(baseModule));
			masterSequence.addSequence(new MetaInfoSequence());
			masterSequence.addSequence(getAppFileSequence());
			masterSequence.addSequence(new CustomerProgramFilesRestoreSequence(modelKey));

			BackupContext backupContext = new BackupContext(statusListener);

			// The temp dir is handed to the BackupFile and deleted in the finally below, after
			// try-with-resources has closed the backup file.
			TempDir tempDir = DefaultTempDirManager.getInstance().createTempSubDir();
			try {

				try (BackupFile backupFile =
							 backupType == BackupType.DUMMY ? new DummyBackupFile() : //
									 new BackupFile(targetFile, modelKey, masterKey, tempDir)) {
					// Stored in the backup context before the read access runs, so sequences
					// working through the context reach the same file.
					context.setBackupFile(backupFile);
					// Everything runs inside one unblocked read access under the given oid: the
					// master sequence is executed repeatedly until it reports finished, then every
					// module of every app in the app index is written to the backup file,
					// compressed if useCompression is set.
					SarahUnblockedReadAccess backupExecution =
							SarahUnblockedReadAccess.createSarahUnblockedReadAccess(oid, "backupModel",
									(DatabaseAccess.Executable) () -> {
								try {
									while (!masterSequence.isFinished()) {
										Logger.debug("XML Sequence",
												Text.valueOf("executing backup for master XML sequence '"
														+ masterSequence.getName() + "'"));
										masterSequence.executeBackup(backupContext, backupFile);
									}
								} catch (Exception e) {
									throw passThroughException(e);
								}
								final Iterator<PersistentApp> iterator =
										ModelRoot.current().getIndexManager().getAppIndex().getAllElements();
								while (iterator.hasNext()) {
									final PersistentApp persistentApp = iterator.next();
									for (Int32 moduleID : persistentApp.getModuleIDs()) {
										IMDBBackupRestoreUtils.backupModuleToFile(backupFile,
												IMDBManager.instance().getIMDB(modelKey, moduleID), oid, useCompression);
									}
								}
							});
					baseModule.getDatabaseAccessExecutor().execute(backupExecution);
					// Called inside the try-with-resources block, so the file is created before
					// the backup file is closed.
					return backupFile.createFile();
				}
			} finally {
				DefaultTempDirManager.getInstance().deleteTempSubDir(tempDir);
				context.kill();
			}
		} catch (Exception e) {
			// Passes every exception through unchanged, so callers see the original IOException,
			// DatabaseAccessException and so on rather than a wrapper.
			throw passThroughException(e);
		}
	}

	/**
	 * Maps each known sub-model key to the sequence that handles it; for example "Trees" gives a
	 * HierarchyXMLSequence with tree support. An unknown key raises IllegalArgumentException,
	 * which is rethrown unchanged.
	 */
	protected XMLSequence getXMLSequence(final String singleSubModelKey) {
		try {
			switch (singleSubModelKey) {
				case "UserModel":
					return new UserXMLSequence(singleSubModelKey);
				case "UserMetaData":
					return new UserMetaDataXMLSequence(singleSubModelKey, true);
				case "ChangeHistoryManager":
					return new ChangeEventManagerXMLSupport();
				case "ObjectBaseManager":
					return new FilebasedObjectBaseManagerXMLSequence();
				case "WorkspaceManager":
					return new WorkspaceManagerXMLSequence(singleSubModelKey, true);
				case "TextTemplateManager":
					return new TextTemplateManagerXMLSequence(singleSubModelKey);
				case "TaskProjectModel":
					return new HierarchyXMLSequence(singleSubModelKey, new TaskProjectHierarchyXMLSupport());
				case "Trees":
					return new HierarchyXMLSequence(singleSubModelKey, new TreesHierarchyXMLSupport());
				case "MultiDimensionalTrees":
					return new HierarchyXMLSequence(singleSubModelKey, new MultidimensionalTreeHierarchyXMLSupport());
				case "LicensableNodeManager":
					return new LicensableNodeManagerXMLSequence(singleSubModelKey);
				case "OperationProtocol":
					return new OperationProtocolXMLSequence(singleSubModelKey, true);
				case "DelayedTransaction":
					return new DelayedExecutionXMLSequence(singleSubModelKey);
				case "PeriodModel":
					return new PeriodModelXMLSequence(singleSubModelKey, true);
				default:
					throw new IllegalArgumentException("Wrong SubModelKey = " + singleSubModelKey);
			}
		} catch (Exception e) {
			throw passThroughException(e);
		}
	}

	/**
	 * Gives the sequence used when the restore file lacks a sub-model key. Several keys use the
	 * same sequence types as getXMLSequence but pass false instead of true. Keys without a
	 * fallback return null, and restoreSequences then skips them.
	 */
	protected XMLSequence getRestoreXMLSequenceSubModelMissing(final XMLRestoreContext context,
			final String singleSubModelKey) {
		try {
			switch (singleSubModelKey) {
				case "UserMetaData":
					return new UserMetaDataXMLSequence(singleSubModelKey, false);
				case "ObjectBaseManager":
					return new FilebasedObjectBaseManagerXMLSequence();
				case "WorkspaceManager":
					return new WorkspaceManagerXMLSequence(singleSubModelKey, false);
				case "ChangeHistoryManager":
					return new ChangeEventManagerXMLSupport();
				case "TaskProjectModel":
					return new TaskProjectHierarchyXMLSupport.SubModelMissingXMLSequence();
				case "OperationProtocol":
					return new OperationProtocolXMLSequence(singleSubModelKey, false);
				case "PeriodModel":
					return new PeriodModelXMLSequence(singleSubModelKey, false);
				default:
					return null;
			}
		} catch (Exception e) {
			throw passThroughException(e);
		}
	}

	protected abstract List<String> getRestoreXMLKeys(XMLRestoreContext context);

	protected abstract XMLSequence getRestoreXMLSequence(String singleSubModelKey);

	protected abstract List<String> getBackupXMLKeys(XMLBackupContext context);

	protected abstract XMLSequence getBackupXMLSequence(XMLBackupContext context, String singleSubModelKey);

	/**
	 * Runs in a direct write access as Administrator: change events are disabled, the subclass
	 * creates the root, the root is initialised from the meta info values and installed as the
	 * base module root, and change events are enabled again.
	 */
	private void initModel(final AbstractDatabaseManagementService restorer, final ModelKey modelKey, //
						   final long lastObjectID, //
						   final Map<String, Integer> domainManagerToLastDomainIDMap, final DateTime lastChangeTime,
						   final long lastChangeUserOID, final String modelDescription, final int lastUniqueId)
			throws DatabaseException, DatabaseAccessException, TimeoutException {
		final ModuleIMDB baseModule = IMDBManager.instance().getBaseIMDB(modelKey);
		final SarahDirectWriteAccess initExecution = new SarahDirectWriteAccess("Administrator", "init model") {

			@Override
			protected void execute() throws IOException, ModuleException {
				ChangeEventService.get().disable("init running");
				ModelRoot modelRoot = restorer.createModel();
				modelRoot.init(domainManagerToLastDomainIDMap, lastObjectID, lastChangeTime, lastChangeUserOID,
						modelDescription, lastUniqueId);
				baseModule.setRoot(modelRoot);
				ChangeEventService.get().enable("init running");
			}
		};
		baseModule.getDatabaseAccessExecutor().execute(initExecution);
	}

	/**
	 * Builds the restore master sequence and runs it to completion, shows a German status text
	 * naming the original model, and uses possibly several write accesses.
	 */
	private void restoreSequences(final XMLRestoreContext context)
			throws DatabaseAccessException, TimeoutException, DatabaseException {
		final RestoreFile restoreFile = context.getRestoreFile();
		statusListener.statusChanged(new Status(
				UIText.textDE("Datenbank '%1' importieren").param("%1", modelKey.getOriginalModelKey().getName()).build(),
				1, 1, UIText.DE("Erzeuge Datenbank")));

		// Read Single XMLSequences to master sequence:
		final MasterXMLSequence masterSequence = new MasterXMLSequence(modelKey);
		// Model files and an empty database config come first, ahead of every sub-model sequence.
		masterSequence.addSequence(new ModelFilesSequence());
		masterSequence.addSequence(DatabaseConfigSequence.createEmpty());
		final List<String> singleSubModelKeys = getRestoreXMLKeys(context);
		for (String singleSubModelKey : singleSubModelKeys) {
			final XMLSequence singleSubModelSequence;
			// Each key asked for by the subclass is restored from the file if present; otherwise
			// the fallback for missing sub-models is used, which may be null.
			if (restoreFile.containsSubModelKey(singleSubModelKey)) {
				singleSubModelSequence = getRestoreXMLSequence(singleSubModelKey);
			} else {
				singleSubModelSequence = getRestoreXMLSequenceSubModelMissing(context, singleSubModelKey);
			}
			try {
				if(singleSubModelSequence != null) {
					masterSequence.addSequence(singleSubModelSequence);
				}
			} catch (DatabaseAccessException e) {
				throw passThroughException(e);
			}
		}
		// Provider sequences come after the subclass sub-models and before jar, program-file,
		// legacy event source, finalizer and app file sequences. Each call loads the providers
		// anew.
		getSubModelRootProviders().forEachRemaining(subModelProvider -> subModelProvider.getRestoreXMLSequences() //
				.forEach(masterSequence::addSequence));

		masterSequence.addSequence(new ExternalJarFilesRestoreSequence(modelKey));
		masterSequence.addSequence(new CustomerProgramFilesRestoreSequence(modelKey));
		masterSequence.addSequence(new EventSourceLegacyXMLSequence());
		// Building this sequence creates the global import finalizer at once, while the master
		// sequence is assembled and before any sequence executes.
		masterSequence.addSequence(new GlobalXMLImportFinalizerSequence());
		masterSequence.addSequence(getAppFileSequence());

		final ModuleIMDB baseModule = IMDBManager.instance().getBaseIMDB(modelKey);

		// Execute all Sequences in the Master-Sequence
		final RestoreContext sequenceContext = new RestoreContext(statusListener);
		// Each pass opens a new write access. Inside it, sequences run until the master sequence
		// is finished or one of them requests a new model access; the outer loop then starts
		// another access. Example: a single request in the middle gives two accesses.
		while (!masterSequence.isFinished()) {

			final SarahDirectWriteAccess restoreExecution = new SarahDirectWriteAccess("Administrator", "restoreModel") {

				@Override
				public boolean isPreferredCanceled() {
					// Returns true on every call.
					return true;
				}

				@Override
				public void execute() throws LNCheckedException, IOException {
					ChangeEventService.get().disable("restore running");
					// run until all sequences are done or a sequence requests a new model access
					while (!masterSequence.isFinished() && !sequenceContext.isNewModelAccess()) {
						Logger.debug("XML Sequence",
								Text.valueOf("executing restore for master XML sequence '"
										+ masterSequence.getName() + "'"));
						masterSequence.executeRestore(sequenceContext, restoreFile);
					}
					ChangeEventService.get().enable("restore running");
				}

			};
			// Cleared before each access is executed, so a request from the previous access does
			// not end the new one before any sequence runs.
			sequenceContext.setNewModelAccess(false);
			baseModule.getDatabaseAccessExecutor().execute(restoreExecution);
		}
	}

	/**
	 * App metadata is read first in its own access, then each app's modules are restored one after
	 * another.
	 */
	private void restoreApps(final XMLRestoreContext context)
			throws DatabaseException, DatabaseAccessException, TimeoutException, ClassNotFoundException,
			ExecutionException,
			InstantiationException, InterruptedException, IllegalAccessException {
		final RestoreFile restoreFile = context.getRestoreFile();

		List<AppInformation> appsInfos = readAppInformation();
		for (AppInformation appsInfo : appsInfos) {
			restoreApp(restoreFile, appsInfo);
		}
	}

	/**
	 * Restores every module ID in the app's alias map, as Administrator, using the app's main
	 * class.
	 */
	private void restoreApp(final RestoreFile restoreFile, final AppInformation appsInfo) throws DatabaseException,
			ClassNotFoundException,
			ExecutionException, InstantiationException, InterruptedException, IllegalAccessException {

		Collection<Int32> moduleIds = appsInfo.getAliasToModuleIDMap().values();
		for (Int32 moduleId : moduleIds) {
			IMDBBackupRestoreUtils.restoreModuleFromFile(modelKey, restoreFile, moduleId, "Administrator",
					appsInfo.getMainClass());
		}
	}

	/**
	 * Collects alias-to-module maps and main classes from the app index inside a write access and
	 * returns them through setResult, so module restore can run after this access has ended.
	 */
	private List<AppInformation> readAppInformation()
			throws DatabaseException, DatabaseAccessException, TimeoutException {
		final DirectWriteAccess<List<AppInformation>> readModulesExecution =
				new DirectWriteAccess<List<AppInformation>>("readAllProgramElementInformation") {

					@Override
					protected void execute() {
						final List<AppInformation> result = new ArrayList<>();

						final Iterator<PersistentApp> iterator =
								ModelRoot.current().getIndexManager().getAppIndex().getAllElements();
						while (iterator.hasNext()) {
							final PersistentApp app = iterator.next();
							result.add(new AppInformation(app.getAliasToModuleIDMap(), app.getBlueprint().readMainClass()));
						}
						setResult(result);
					}
				};

		return IMDBManager.instance().getBaseIMDB(modelKey).getDatabaseAccessExecutor().execute(readModulesExecution);
	}

	/**
	 * Uses a ServiceLoader on the class loader of the runtime class, which may be a subclass's
	 * loader, and returns a new iterator each time.
	 */
	private Iterator<SubModelRootProviderService> getSubModelRootProviders() {
		final Supplier<ServiceLoader<SubModelRootProviderService>> provider = //
				() -> ServiceLoader.load(SubModelRootProviderService.class, getClass().getClassLoader());
		return ServiceProvider.getServiceIteratorIfPresent(SubModelRootProviderService.class, provider);
	}

	/**
	 * Rethrows the given throwable without wrapping it, also if it is a checked exception.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException passThroughException(final Throwable thrown) throws T {
		// Never returns normally; the RuntimeException return type only lets callers write throw
		// passThroughException(e) so the compiler sees the branch end.
		throw (T) thrown;
	}

	/**
	 * Snapshot of one app's module mapping and main class taken inside a model access.
	 */
	private static final class AppInformation {

		private final Map<Name, Int32> aliasToModuleIDMap;
		private final IDEMainClass mainClass;

		private AppInformation(final Map<Name, Int32> aliasToModuleIDMap, final IDEMainClass mainClass) {
			this.mainClass = mainClass;
			// The map is copied, so later changes to the app's own map do not reach this snapshot.
			this.aliasToModuleIDMap = new HashMap<>(aliasToModuleIDMap);
		}

		private Map<Name, Int32> getAliasToModuleIDMap() {
			return aliasToModuleIDMap;
		}

		private IDEMainClass getMainClass() {
			return mainClass;
		}
	}

	/**
	 * An {@link XMLSequence} that executes all finalizers of the global {@link XMLImportFinalizer}.
	 */
	private static class GlobalXMLImportFinalizerSequence extends DefaultXMLSequence {

		/**
		 * The global finalizer is created in the constructor, not when the sequence first
		 * executes.
		 */
		GlobalXMLImportFinalizerSequence() {
			super("Complete import");
			XMLImportFinalizer.createGlobalXMLImportFinalizer();
		}

		@Override
		protected boolean doExecuteRestore(final RestoreContext context, final RestoreFile restoreFile)
				throws IOException {
			// Runs every finalizer registered with the global finalizer and returns true.
			XMLImportFinalizer.getGlobalXMLImportFinalizer().executeAllFinalizer();
			return true;
		}

		/**
		 * This sequence exists for restore only; a backup through it throws
		 * UnsupportedOperationException.
		 */
		@Override
		protected boolean doExecuteBackup(final BackupContext context, final BackupFile backupFile) throws IOException {
			throw new UnsupportedOperationException();
		}
	}
}
