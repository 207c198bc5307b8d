/*
 * Restarts the server and, when database reorganization is requested, first either runs an online
 * software update or prepares the next version directory itself. The constructor reads every flag
 * once, and call() branches on those flags. The update path refreshes the license, looks up
 * updates with retries, picks a compatible version and hands a model-backup callback to
 * OnlineUpdateTask. If no update succeeded, the job copies local data and a system database backup
 * into a temporary directory, adds model archives under backup_for_update, and prepares a program
 * descriptor directory. It then moves the directories into place and deletes partial directories
 * if any step fails. Model backups reuse the model jar list from the latest earlier BackupJob
 * result and back up only the models that list does not cover.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.file.ShallOverwriteFileCallback;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.RamSettings;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.program.SwReleaseId;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseBackupRestoreUtil;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.misc.CustomJDKParameters;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.task.AutomaticRestoreChecker;
import com.calnolio.sarah.server.task.ModelJarFile;
import com.calnolio.sarah.server.task.RefreshLicenseTask;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.server.task.update.OnlineUpdateTask;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.shared.LookForUpdateTask;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server restart job. Optionally performs an online software update first.
 * Otherwise the local data and backups of the system database and the model
 * databases are prepared in the directory of the next version before the
 * server is restarted.
 */
class ServerRestartJob extends AbstractExecutableJob<Boolean> {

	/**
	 * Name of a system property; when its value is "true" (any case, via parseBoolean), a rolling
	 * update is accepted without asking the update server whether the release is available.
	 */
	static final String FORCE_ROLLING_UPDATE_PROPERTY = "com.calnolio.update.force-rolling-update";

	/**
	 * Retry budget shared by lookForUpdate and checkReleaseAvailable: the loop breaks when ++rCnt
	 * exceeds 5, so a permanently failing connection is tried six times (rCnt 1..5 continue, 6
	 * breaks).
	 */
	private static final int MAX_RETRIES = 5;

	/**
	 * All flags below are set only in readRestartParameters; this one gates the whole body of
	 * call(), so when it is false the job does nothing besides requesting the restart.
	 */
	private boolean restartWithDatabaseReorganization;
	private boolean onlineUpdate;
	/**
	 * Cleared by suppressUpdateMessages; it only controls the console and log output in
	 * logUpdateResult, not the update decision itself.
	 */
	private boolean showUpdateMessages = true;
	private boolean restartWithUpdate;
	/**
	 * This flag and the next one stay false unless the running version is an LTS release, and
	 * softwareUpdateToNonLTS is read only when this one is true.
	 */
	private boolean softwareUpdateToNextReleaseTrain;
	private boolean softwareUpdateToNonLTS;
	private boolean forceRollingUpdate;
	/**
	 * The update server selection is read only when onlineUpdate is true; otherwise both fields
	 * keep their defaults.
	 */
	private boolean defaultUpdateServerSelected;
	private String otherUpdateServerName;

	ServerRestartJob(Map<String, Object> jobParameters, @NotNull Data<?> jobName,
			@Nullable List<JobResult> earlierJobResults) {
		super(jobParameters, jobName, earlierJobResults);
		// Parsing in the constructor makes an update request without reorganization fail with
		// IllegalStateException when the job is created, before it can run.
		readRestartParameters(jobParameters);
	}

	@Override
	public JobShutdownBehaviour getExitState() {
		// The job always asks for a restart, whether the update ran, was skipped or fell back to a
		// plain reorganization.
		return JobShutdownBehaviour.RESTART;
	}

	@Override
	public Boolean call() throws Exception {
		if (restartWithDatabaseReorganization) {
			// The prediction sequence follows the chosen path. On exceptions this method ends the
			// prediction itself before rethrowing, so a failure does not leave a prediction
			// running.
			DurationPredictionManager.getInstance().startPrediction(
					onlineUpdate ? DurationPredictionManager.PredictionSequence.ONLINE_UPDATE
							: DurationPredictionManager.PredictionSequence.REORGANIZATION_WITHOUT_UPDATE);

			boolean updateSuccessful = false;

			// Picks the configured update host or one built from the name given in the job
			// parameters, then runs the update only if a newer release was found.
			if (onlineUpdate) {
				try {
					HTTPHost httpHost;
					if (defaultUpdateServerSelected) {
						httpHost = ServerConfig.getInstance().getUpdateHTTPHost();
					} else {
						httpHost = new HTTPHost(otherUpdateServerName);
					}
					UpdateInfo updateInfo = findNewerUpdate(httpHost);
					if (updateInfo != null) {
						updateSuccessful = runOnlineUpdate(updateInfo, httpHost);
					}
				} catch (Exception e) {
					Logger.fatal(UIText.DE("Fehler beim Update des Servers"), e);
					DurationPredictionManager.getInstance().endPrediction();
					throw e;
				}
			}

			// Also reached when no update was requested, none was found, or OnlineUpdateTask
			// reported FAILED, so each of these falls back to staging the next version locally.
			if (!updateSuccessful) {
				final SwReleaseDirectory currentVersion = SarahPathes.getInstance().getCurrentVersion();
				// The staged data goes into the directory one version number above the current
				// one, e.g. current version n becomes n+1.
				final SwReleaseDirectory nextVersion = currentVersion.increase(1);
				DirectoryPath tempDirectoryPath = null;
				DirectoryPath currentVersionDirectory = null;
				DirectoryPath nextVersionDirectory = null;

				try {
					// Records the running software version so it is known after the restart which
					// version the data came from.
					ServerConfig.getInstance().setSoftwareVersionBeforeRestart(VersionService.getSoftwareVersion());

					// copy local data and back up the system database into a temporary version directory
					tempDirectoryPath = createTemporaryNewVersion(nextVersion);

					// write backup of all model databases to new backup_for_update directory
					writeDatabaseBackup(
							JdkFileBridge.toJdkPath(tempDirectoryPath.directoryPathOf("backup_for_update")));

					// Must run after both backups are written: when the descriptor directory and
					// the temporary directory are the same path, prepareProgramDescriptorDir
					// deliberately does not delete it.
					currentVersionDirectory = prepareProgramDescriptorDir(nextVersion);
					nextVersionDirectory = SarahPathes.getInstance().getVersionDirPath(nextVersion);

					// The temporary directory becomes the next version directory in one move, so
					// the next version only appears once local data and all backups are complete.
					java.nio.file.Files.move(JdkFileBridge.toJdkPath(tempDirectoryPath),
							JdkFileBridge.toJdkPath(nextVersionDirectory));

					DirectoryPath finalCurrentVersionDirectory = SarahPathes.getInstance().getProgramDescriptorDirPath(nextVersion);
					// When the descriptor directory was the temporary directory and the final
					// descriptor directory equals the next version directory, the descriptor
					// already moved with the data, so a second move is skipped. This case is
					// asserted to occur only with a development service present, and the method
					// returns before the restart message.
					if (!(tempDirectoryPath.equals(currentVersionDirectory) && nextVersionDirectory.equals(finalCurrentVersionDirectory))) {
						java.nio.file.Files.move(JdkFileBridge.toJdkPath(currentVersionDirectory), JdkFileBridge.toJdkPath(finalCurrentVersionDirectory));
					} else {
						assert (DevelopmentService.get().isPresent());
						return true;
					}

				} catch (Exception e) {
					// Rollback deletes whichever of the three directories exist at the point of
					// failure, ends the prediction and rethrows, so the job fails without leaving
					// a partial next version behind.
					Logger.fatal(UIText.DE("Fehler beim Neustart des Servers"), e);
					// roll back
					if (tempDirectoryPath != null && tempDirectoryPath.exists()) {
						LisaFileSupport.deleteFileAndLogExceptions(JdkFileBridge.toJdkPath(tempDirectoryPath).toFile(),
								true);
					}
					if (currentVersionDirectory != null && currentVersionDirectory.exists()) {
						LisaFileSupport.deletePathAndLogExceptions(JdkFileBridge.toJdkPath(currentVersionDirectory));
					}
					if (nextVersionDirectory != null && nextVersionDirectory.exists()) {
						LisaFileSupport.deletePathAndLogExceptions(JdkFileBridge.toJdkPath(nextVersionDirectory));
					}

					DurationPredictionManager.getInstance().endPrediction();
					throw e;
				}
			}

			final SarahConsole gui = SarahConsole.getInstance();
			gui.appendMessage(UIText.DE("Der Server wird neu gestartet..."));
		}

		return true;
	}

	/**
	 * Returns this so the call can be chained when the job is created.
	 */
	ServerRestartJob suppressUpdateMessages() {
		this.showUpdateMessages = false;
		return this;
	}

	/**
	 * Opens a process log entry under processName, runs the task with that logger and stops the
	 * entry with the current time once the task has returned.
	 */
	private <T> T runLoggedProcess(@NotNull UIText processName, @NotNull Function<ProcessLogger, T> task) 
			throws UserAbortedException {
		ProcessLogger processLogger = getLogger().logProcess(processName);
		T result = task.apply(processLogger);
		processLogger.getProcessLogElement().stopThis(System.currentTimeMillis());
		return result;
	}

	@Nullable
	private UpdateInfo findNewerUpdate(@NotNull HTTPHost httpHost) throws UserAbortedException {
		// The license refresh must finish first; any state other than FINISHED ends the search
		// with null, which makes call() fall back to the local restart.
		assert getMailHandler() != null;
		JobExecutionResult jobExecutionResult = runLoggedProcess(UIText.DE("Lizenz aktualisieren"),
				logger -> new RefreshLicenseTask(logger, getMailHandler(), null).execute());
		if (jobExecutionResult.getExecutionState() != JobExecutionState.FINISHED) {
			return null;
		}

		// Lookup errors are turned into null by lookForUpdateLogged, so an unreachable update
		// server does not fail the job.
		UpdateInfo updateInfo = runLoggedProcess(UIText.DE("Suche nach Software-Updates"),
				logger -> lookForUpdateLogged(logger, httpHost));
		if (updateInfo == null) {
			return null;
		}

		SwReleaseId currentReleaseId = VersionService.getSoftwareVersion().toSwReleaseID();
		SwReleaseId newReleaseId = updateInfo.getSwReleaseID();
		// An update whose release id equals the running one is treated as no update.
		if (newReleaseId.equals(currentReleaseId)) {
			return null;
		}

		return updateInfo;
	}

	/**
	 * The callback writes the model database archives into the updater's temporary backup
	 * directory and then marks that no further backup is needed. Exceptions other than
	 * JobExecutionException and UserAbortedException are wrapped in JobExecutionException. Only
	 * the FAILED state counts as failure; every other state returns true.
	 */
	private boolean runOnlineUpdate(@NotNull UpdateInfo updateInfo, @NotNull HTTPHost httpHost) {
		JobExecutionResult jobExecutionResult = OnlineUpdateTask
				.createForOnlineUpdate(updater -> {
					try {
						writeDatabaseBackup(updater.getTemporaryDatabaseBackupDirectory());
						updater.noBackupRequired();
					} catch (JobExecutionException | UserAbortedException ee) {
						throw ee;
					} catch (Exception ex) {
						throw new JobExecutionException(ex);
					}
				}, updateInfo, null, null, null, httpHost, AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig(),
						null, false)
				.execute();
		if (jobExecutionResult.getExecutionState() == JobExecutionState.FAILED) {
			getLogger().logError(UIText.DE("Fehler beim Update des Servers"));
			return false;
		} else {
			return true;
		}
	}

	@Nullable
	private UpdateInfo lookForUpdateLogged(@NotNull ProcessLogger logger, @NotNull HTTPHost httpHost) {
		// A look up error is not fatal.
		try {
			// Any exception, including the SocketIOException thrown after all retries, is logged
			// together with the host URL and mapped to null.
			return lookForUpdate(logger, httpHost, LicenseController.getInstance());
		} catch (Exception e) {
			getLogger().logError(e,
					UIText.textGlobal("Look up for update server '%1' failed.").param("%1", Text.safeValueOf(httpHost.getURL()))
							.build());
			return null;
		}
	}

	/*
	 * Reads needed restart parameters from jobInformation.
	 */
	private void readRestartParameters(Map<String, Object> jobInformation) {
		// Both values are unboxed from Boolean parameters, so these keys must be present as
		// Boolean objects in the job parameters.
		restartWithDatabaseReorganization = ((Boolean) jobInformation.get("restartWithDatabaseReorganization"));
		restartWithUpdate = ((Boolean) jobInformation.get("restartWithUpdate"));
		forceRollingUpdate = Boolean.parseBoolean(System.getProperty(FORCE_ROLLING_UPDATE_PROPERTY, "false"));

		if (VersionService.getSoftwareVersion().isLTSRelease()) {
			softwareUpdateToNextReleaseTrain = ((Boolean) jobInformation.get("softwareUpdateToNextReleaseTrain"));
			if (softwareUpdateToNextReleaseTrain) {
				softwareUpdateToNonLTS = ((Boolean) jobInformation.get("softwareUpdateToNonLTS"));
			}
		}

		// An online update is requested either as an update within the current release train or as
		// a move to the next train.
		this.onlineUpdate = (softwareUpdateToNextReleaseTrain || restartWithUpdate);

		// An update always requires the reorganization path, because the update branch in call()
		// sits inside the reorganization check.
		if (onlineUpdate && !restartWithDatabaseReorganization) {
			throw new IllegalStateException(
					"snh: restart with update only if restart with database reorganization is enabled");
		}

		if (onlineUpdate) {
			defaultUpdateServerSelected = ((Boolean) jobInformation.get("defaultUpdateServerSelected"));
			otherUpdateServerName = (String) jobInformation.get("otherUpdateServerName");
		}
	}

	/**
	 * Creates the destination and takes the model jars from the latest earlier BackupJob. It backs
	 * up only the current model keys missing from that list, then copies the combined list into
	 * the destination. Example: earlier backup holds A and B, the manager knows A, B and C; only C
	 * is backed up now and three archives are copied.
	 */
	private void writeDatabaseBackup(Path destinationDirectory) throws Exception {
		Files.createDirectories(destinationDirectory);

		List<ModelJarFile> formerModelJarFiles = getFormerModelJarFiles();

		// The new backups are written to a fresh temporary subdirectory and only reach the
		// destination through copyModelJars.
		final TempDir tempDirectory = DefaultTempDirManager.getInstance().createTempSubDir();
		final File temporaryBackupDir = new File(tempDirectory.getDirectoryPathAsString());

		final List<ModelKey> missingModelKeys = findMissingModelKeys(formerModelJarFiles,
				IMDBManager.instance().getModelKeys());

		List<ModelJarFile> actualModelJarFiles = backupMissingModels(missingModelKeys, temporaryBackupDir);

		List<ModelJarFile> allModelJarFiles = new ArrayList<>(
				formerModelJarFiles.size() + actualModelJarFiles.size());
		allModelJarFiles.addAll(formerModelJarFiles);
		allModelJarFiles.addAll(actualModelJarFiles);
		if (!allModelJarFiles.isEmpty()) {
			copyModelJars(allModelJarFiles, destinationDirectory.toFile());
		}
	}

	@NotNull
	private List<ModelJarFile> getFormerModelJarFiles() {
		// Walks the earlier results from the end, so the most recent BackupJob result wins.
		// Matching uses exact class equality, and the result list is returned as stored in that
		// job result.
		List<JobResult> formerJobResults = getFormerJobResults();
		if (formerJobResults != null) {
			for (ListIterator<JobResult> it = formerJobResults
					.listIterator(formerJobResults.size()); it.hasPrevious();) {
				JobResult jobResult = it.previous();
				if (jobResult.getJobClass().equals(BackupJob.class)) {
					@SuppressWarnings("unchecked")
					List<ModelJarFile> modelJarFiles = (List<ModelJarFile>) jobResult.getResult();
					return modelJarFiles;
				}
			}
		}
		return Collections.emptyList();
	}

	@NotNull
	private List<ModelKey> findMissingModelKeys(List<ModelJarFile> formerModelJarFiles,
			@NotNull Collection<ModelKey> allModelKeys) {
		// A set of the already backed-up keys keeps the membership check per key constant-time;
		// the order of the returned keys follows allModelKeys.
		Set<ModelKey> formerModelKeys = new HashSet<>();
		for (ModelJarFile modelJarFile : formerModelJarFiles) {
			formerModelKeys.add(modelJarFile.getModelKey());
		}

		List<ModelKey> missingModelKeys = new ArrayList<>();
		for (ModelKey modelKey : allModelKeys) {
			if (!formerModelKeys.contains(modelKey)) {
				missingModelKeys.add(modelKey);
			}
		}
		return missingModelKeys;
	}

	private List<ModelJarFile> backupMissingModels(List<ModelKey> missingModelKeys, File temporaryBackupDir)
			throws Exception {
		if (missingModelKeys.isEmpty()) {
			return Collections.emptyList();
		}
		// Starts from this job's own execution parameters and overrides the backup settings. The
		// backup goes to the given temporary directory, covers only the missing model keys and is
		// not marked for a subsequent reorganization.
		HashMap<String, Object> jobParams = new HashMap<>(getExecutionParams());
		jobParams.put("useStandardBackupDir", Boolean.FALSE);
		jobParams.put("backupDir", temporaryBackupDir.getAbsolutePath());
		jobParams.put("useAllDatabases", Boolean.FALSE);
		jobParams.put("modelKeys", missingModelKeys);
		jobParams.put("isUsedForSubsequentReorganization", Boolean.FALSE);

		// The BackupJob runs synchronously in this thread with this job's logger, and its call()
		// result is the list of archives it wrote.
		BackupJob actualBackup = new BackupJob(jobParams, getJobName(), null);
		actualBackup.setLogger(getLogger());
		return actualBackup.call();
	}

	/**
	 * @return The update information for an update to execute or <b>null</b> if no
	 * update is required now.
	 * @throws SocketIOException if update can not be looked up
	 */
	UpdateInfo lookForUpdate(@NotNull ProcessLogger logger, @NotNull HTTPHost httpHost,
			@NotNull LicenseController licenseController) throws SocketIOException {

		// Repeats the lookup only while the connection failed or an IOException occurred. After
		// the loop, a remaining failure is rethrown as the task's SocketIOException, and an
		// aborted lookup becomes an IllegalStateException.
		LookForUpdateTask updateLookupTask = null;
		int rCnt = 0;
		do {
			updateLookupTask = new LookForUpdateTask(httpHost, AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig(),
					VersionService.getSoftwareVersion(), licenseController.getLicense(),
					licenseController.getInstallationInfo(), null, true);

			updateLookupTask.execute();
			if ((!updateLookupTask.isConnectionFailed() && !updateLookupTask.isIOExceptionOccurred())
					|| ++rCnt > MAX_RETRIES) {
				break;
			}
		} while (true);
		if (updateLookupTask.isConnectionFailed() || updateLookupTask.isIOExceptionOccurred()) {
			throw updateLookupTask.getSocketIOException();
		}
		if (updateLookupTask.isAborted()) {
			throw new IllegalStateException("snh: update is aborted");
		}

		SoftwareVersion currentVersion = VersionService.getSoftwareVersion();
		List<UpdateInfo> updateInfoList = updateLookupTask.getAvailableUpdateInfo(false);
		// Indexes the offered updates by the version each one builds; if two entries build the
		// same version, the later one in the list replaces the earlier.
		Map<SoftwareVersion, UpdateInfo> updateInfoByNewVersion = new HashMap<>();
		for (UpdateInfo info : updateInfoList) {
			updateInfoByNewVersion.put(info.buildSoftwareVersion(), info);
		}

		SoftwareVersion newVersion = findCompatibleVersion(currentVersion, updateInfoByNewVersion, httpHost,
				licenseController);

		// An update counts as executed only when updates were offered and a compatible version was
		// chosen; the result is reported before returning.
		boolean updateExecuted = !updateInfoList.isEmpty() && newVersion != null;
		logUpdateResult(updateExecuted, logger, newVersion);
		if (!updateExecuted) {
			return null;
		}

		return updateInfoByNewVersion.get(newVersion);
	}

	@Nullable
	private SoftwareVersion findCompatibleVersion(@NotNull SoftwareVersion currentVersion,
			@NotNull Map<SoftwareVersion, UpdateInfo> updateInfoByNewVersion, @NotNull HTTPHost httpHost,
			@NotNull LicenseController licenseController) throws SocketIOException {
		// Repeatedly lets the current version choose among the remaining candidates using the
		// three update flags. A non-rolling update is returned directly, and a rolling one is
		// returned only if forced or if its release is available. Otherwise that candidate is
		// removed and the choice repeats. Example: candidates X (rolling, unavailable) and Y
		// (non-rolling): X is picked, checked and removed, then Y is returned. Each pass either
		// returns or removes one candidate, so the loop ends.
		SoftwareVersion newVersion;
		Set<SoftwareVersion> candidateNewVersions = new HashSet<>(updateInfoByNewVersion.keySet());

		do {
			if (candidateNewVersions.isEmpty()) {
				return null;
			}

			newVersion = currentVersion.calcUpdateVersion(new ArrayList<>(candidateNewVersions), restartWithUpdate,
					softwareUpdateToNextReleaseTrain, softwareUpdateToNonLTS);
			if (newVersion == null) {
				return null;
			}

			UpdateInfo updateInfo = updateInfoByNewVersion.get(newVersion);
			if (!updateInfo.isRollingUpdate()) {
				return newVersion;
			}

			if (forceRollingUpdate) {
				return newVersion;
			}

			boolean releaseAvailable = checkReleaseAvailable(newVersion.toSwReleaseID(), httpHost, licenseController);
			if (!releaseAvailable) {
				candidateNewVersions.remove(newVersion);
				continue;
			}

			return newVersion;
		} while (true);
	}

	/**
	 * Uses the same retry scheme as lookForUpdate but retries only while a SocketIOException is
	 * present. After the last attempt that exception is thrown, an aborted check raises
	 * IllegalStateException, and otherwise the server's availability answer is returned.
	 */
	private boolean checkReleaseAvailable(@NotNull SwReleaseId newReleaseId, @NotNull HTTPHost httpHost,
			@NotNull LicenseController licenseController) throws SocketIOException {
		ReleaseUpdateCheck updateCheck;
		int rCnt = 0;
		do {
			updateCheck = new ReleaseUpdateCheck(newReleaseId, httpHost, AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig(),
					licenseController.getLicense(), licenseController.getInstallationInfo(), Timeouts.DEFAULT_TIMEOUT);
			updateCheck.execute();
			if ((updateCheck.getSocketIOException() == null) || (++rCnt > MAX_RETRIES)) {
				break;
			}
		} while (true);

		if (updateCheck.getSocketIOException() != null) {
			throw Objects.requireNonNull(updateCheck.getSocketIOException());
		}
		if (updateCheck.isAborted()) {
			throw new IllegalStateException("snh: Update was aborted");
		}

		return updateCheck.isReleaseAvailable();
	}

	private void logUpdateResult(boolean updateExecuted, ProcessLogger logger, SoftwareVersion newVersion) {
		if (!showUpdateMessages) {
			return;
		}

		// The message goes to the server console, with a trailing line break, and to the process
		// logger; an abort reported by the logger is converted into an IllegalStateException.
		UIText uiMessage = updateExecuted
				? UIText.textDE("Neue Version %1 verfügbar: Software-Update wird durchgeführt...")
						.param("%1", Text.safeValueOf(newVersion.toString())).build()
				: UIText.DE("Keine neue Version verfügbar: Software-Update wird nicht durchgeführt...");

		SarahConsole.getInstance()
				.appendMessage(UITextBlock.textGlobal("%1\n").param("%1", uiMessage).build());
		try {
			logger.logInfo(uiMessage);
		} catch (UserAbortedException e) {
			throw new IllegalStateException("snh: ", e);
		}

		// When no update happened, a log entry explains why for each requested kind: an update
		// within the current train, the next train's LTS release, or any release of the next
		// train.
		if (!updateExecuted && restartWithUpdate && !softwareUpdateToNextReleaseTrain) {
			Logger.log("UPDATE", UIText.DE(
					"Die Aktualisierung auf die neuste Version des aktuellen Release Trains konnte nicht durchgeführt werden, da eine neue Version zum Zeitpunkt der Aktualisierung nicht zur Verfügung stand."));
		}

		if (!updateExecuted && softwareUpdateToNextReleaseTrain && !softwareUpdateToNonLTS) {
			Logger.log("UPDATE", UIText.DE(
					"Die Aktualisierung auf das LTS-Release des nachfolgenden Release-Trains konnte nicht durchgeführt werden, da das Release zum Zeitpunkt der Aktualisierung nicht zur Verfügung stand."));
		}

		if (!updateExecuted && softwareUpdateToNonLTS) {
			Logger.log("UPDATE", UIText.DE(
					"Die Aktualisierung auf ein Release des nachfolgenden Release-Trains konnte nicht durchgeführt werden, da zum Zeitpunkt der Aktualisierung noch kein Release zur Verfügung stand."));
		}
	}

	/**
	 * Each archive is copied as the model key followed by ".lnarc" into the target directory, then
	 * database type meta information is written for the same list so the archives can later be
	 * restored automatically.
	 */
	private void copyModelJars(List<ModelJarFile> modelJars, File targetDirectory) throws IOException {
		if (modelJars.isEmpty()) {
			// no model JARs to copy
			return;
		}

		for (ModelJarFile modelJar : modelJars) {
			File targetFile = new File(targetDirectory, modelJar.getModelKey() + ".lnarc");
			FileSupport.copyFile(modelJar.getFile(), targetFile);
		}
		AutomaticRestoreChecker.writeDatabaseTypeMetaInformation(targetDirectory, modelJars);
	}

	private DirectoryPath createTemporaryNewVersion(SwReleaseDirectory nextVersion)
			throws IOException, DatabaseAccessException, TimeoutException, WrongCharacterException, DatabaseException {
		// We use a temporary directory for preparation.
		DirectoryPath tempDirectory = SarahPathes.getInstance().getTemporaryNewVersionDirectory(nextVersion);
		// A temporary directory left over from an earlier attempt is removed first, so the copy
		// starts from an empty directory.
		if (tempDirectory.exists()) {
			// remove an already existing temporary directory
			LisaFileSupport.deletePathAndLogExceptions(JdkFileBridge.toJdkPath(tempDirectory));
		}

		// copy all files except for the system database folder
		File sourceLocalDataDir = SarahPathes.getInstance().getCurrentLocalDataDir();
		File tempLocalDataDir = JdkFileBridge.toJdkPath(tempDirectory.directoryPathOf("local_data")).toFile();
		// The system database files are excluded by the filter because the database is written
		// separately as a backup in the next step.
		LisaFileSupport.copyFiles(sourceLocalDataDir, tempLocalDataDir, SystemDatabase.ALL_FILES_EXCEPT_SYSTEM_DB,
				true, true);

		// create a backup of the system database in the temporary directory
		SystemDatabaseBackupRestoreUtil.createDatabaseBackup(JdkFileBridge.toJdkPath(tempDirectory));

		return tempDirectory;
	}

	/**
	 * Prepares the program descriptor directory of the next version. This directory can be the
	 * same path as the temporary version directory, in which case it is not deleted because it
	 * already holds the staged data. The method then copies the customizable JDK parameters, any
	 * RAM settings and the program descriptor into it.
	 */
	private DirectoryPath prepareProgramDescriptorDir(SwReleaseDirectory nextVersion) throws IOException {
		DirectoryPath currentVersionDirectory = SarahPathes.getInstance().getTemporaryNewProgramDescriptorDir(nextVersion);
		DirectoryPath tempDirectoryPath = SarahPathes.getInstance().getTemporaryNewVersionDirectory(nextVersion);
		if (!currentVersionDirectory.equals(tempDirectoryPath) && currentVersionDirectory.exists()) {
			// remove an already existing program descriptor directory
			LisaFileSupport.deletePathAndLogExceptions(JdkFileBridge.toJdkPath(currentVersionDirectory));
		}
		currentVersionDirectory.createIfNotExists();

		CustomJDKParameters.copyCustomizableJDKParameters(JdkFileBridge.toJdkPath(currentVersionDirectory));

		// copy Program Descriptor
		@NotNull FilePath linkedProgramDescriptorPath = ProgramEnvironment.get().programDescriptorPath;
		// The new descriptor keeps the file name of the currently linked descriptor but lives in
		// the prepared directory.
		@NotNull FilePath newProgramDescriptorPath = DirectoryPath.of(currentVersionDirectory.toFileSystemPath().toString())
				.filePathOf(linkedProgramDescriptorPath.name());

		// write RAM settings of the current version, if present
		Optional<RamSettings> rawSettings = RamSettings.materializeFromLocalFile(ProgramPaths.get(),
				linkedProgramDescriptorPath.parent());
		// RAM settings are carried over only if the current descriptor's directory has a local
		// settings file.
		if (rawSettings.isPresent()) {
			rawSettings.get().beamToLocalFile(ProgramPaths.get(), newProgramDescriptorPath.parent());
		}

		// copy program descriptor file. Do not copy if missing program descriptor is allowed
		if (!DevelopmentServiceUtil.isIgnoreMissingProgramDescriptor()) {
			// The copy throws an IOException if the target already exists, and it is skipped when
			// the development setting allows a missing program descriptor.
			linkedProgramDescriptorPath.copyTo(newProgramDescriptorPath, ShallOverwriteFileCallback.THROW_IO_EXCEPTION);
		}
		return currentVersionDirectory;
	}
}
