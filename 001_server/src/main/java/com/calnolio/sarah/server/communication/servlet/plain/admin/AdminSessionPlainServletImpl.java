/*
 * Serves the administration client's calls on the server. Each execute method checks the session
 * or a permission where one is needed, then hands the work to server singletons: the session
 * manager, the database manager, the server configuration and the license controller. Checked
 * failures are wrapped in ServerAccessException. Configuration changes follow one pattern inside
 * write access on the system database: change events are computed by comparing the incoming data
 * with the stored config, the new config is stored, and then the events are recorded. An
 * administrator update runs across calls on one session: executeStartUpdateByAdministrator returns
 * the resources still needed, executeUpdate installs the uploaded ones, and executePreparedUpdate
 * backs up and switches versions. Restart, shutdown and updates first wait until no scheduled job
 * is still running.
 */
package com.calnolio.sarah.server.communication.servlet.plain.admin;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.lisa.io.temporary.TempFile;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.log.StageLogEntry;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.security.SaltedLoginSecret;
import com.calnolio.lisa.service.ServiceUtils;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lnswmgr_update.InstallationContext;
import com.calnolio.lnswmgr_update.ProgramResourceDownloader;
import com.calnolio.lnswmgr_update.util.VerificationException;
import com.calnolio.lnswmgr_update.util.VerificationUtil;
import com.calnolio.log.LogManagerFactory;
import com.calnolio.permission.SecurityManager;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramResource;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfigController;
import com.calnolio.sarah.server.config.backupencryption.BackupEncryptionConfig;
import com.calnolio.sarah.server.config.backupencryption.BackupEncryptionConfigController;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;
import com.calnolio.sarah.server.config.directory.FileServerDirectoryConfigController;
import com.calnolio.sarah.server.config.email.EmailNotificationConfigController;
import com.calnolio.sarah.server.config.email.MailAccountConfigController;
import com.calnolio.sarah.server.config.ericservice.EricServiceConfig;
import com.calnolio.sarah.server.config.persistent.LNLPApplicationsConfig;
import com.calnolio.sarah.server.config.persistent.customerprogram.CustomerProgramConfig;
import com.calnolio.sarah.server.config.persistent.customerprogram.ServerCustomerProgramFileConfigController;
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.config.port.PortsConfigController;
import com.calnolio.sarah.server.config.proxy.ProxyConfigController;
import com.calnolio.sarah.server.config.restriction.RestrictionsConfig;
import com.calnolio.sarah.server.config.restriction.RestrictionsConfigBuilder;
import com.calnolio.sarah.server.config.restriction.RestrictionsConfigController;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.webservice.WebServiceConfig;
import com.calnolio.sarah.server.config.webservice.WebServicesConfig;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserverAdapter;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.license.ServerLicenseRefreshStrategy;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.misc.DefaultFactLockable;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.modelaccess.BackupRestoreLogger;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.ConsoleBackupTaskListener;
import com.calnolio.sarah.server.task.MultiBackupTask;
import com.calnolio.sarah.server.task.RestartTask;
import com.calnolio.sarah.server.task.update.OnlineUpdateTask;
import com.calnolio.sarah.server.task.update.UpdateState;
import com.calnolio.sarah.server.task.update.Updater;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.server.web.RQLRequestLimitManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.server.web.webservice.WebServicesManager;
import com.calnolio.sarah.shared.LookForUpdateTask;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;
import com.calnolio.sarah.shared.log.SLFLogger;
import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;
import com.calnolio.sarah.shared.log.model.logback.setting.LogConfiguration;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackRoot;
import com.calnolio.sarah.shared.misc.ModelSessionKey;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;
import com.calnolio.sarah.shared.webservice.WebServiceInfo;
import com.calnolio.sarah.shared.webservice.WebServiceType;
import com.calnolio.sarah.shared.webservice.WebServicesConfigUtils;
import com.calnolio.user.database.model.UserActionErrorMessage;
import com.calnolio.user.shared.misc.UserPermissions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.LogEntryIF;
import ln.base_log.Logger;
import ln.base_util.SystemUtil;
import ln.base_util.ThrowableUtil;
import ln.imdb.Database;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseType;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockOwner;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.util.LockingException;
import ln.mail.MailAccountConfig;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * The only instance state is the last update check, kept so that a later abort call can reach it;
 * everything else is read from singletons or from the current session on each call.
 */
public class AdminSessionPlainServletImpl extends AbstractPlainServlet implements AdminSessionPlainServlet {
    /**
     * Set by executeCheckForSarahUpdate and read by executeAbortCheckForSarahUpdate. It is
     * replaced on every check, so an abort only reaches the most recent check.
     */
    private LookForUpdateTask lookForUpdateTask;
    /**
     * Used both as the name of the temporary copy of the bundled empty archive and, as the model
     * file name, in the restore call when an empty database is requested.
     */
    private static final String EMPTY_DATABASE_FILE_NAME = "empty_database.lnarc";

    @Override
    public void executeSendNotification(@NotNull Data message, @NotNull ModelSessionKey key) throws ServerAccessException {
        // A null result means the user's session for that database has ended; the client then gets
        // a message naming the database and the user instead of a silent drop.
        DatabaseUserSession userSession = SessionManager.instance().getDatabaseUserSession(key);
        if (userSession == null) {
            throw new ServerAccessException(
                    UIText.textDE("Die DatabaseUserSession der Datenbank '%1', und des Benutzers '%2' ist nicht mehr vorhanden!")
                            .param("%1", Text.safeValueOf(key.getModelKey().toString()))
                            .param("%2", key.getUser().getNameData())
                            .build());
        }

        // Only an LNFCSession can push messages to its client; any other session type is reported
        // as an error rather than skipped.
        if (userSession instanceof LNFCSession) {
            ((LNFCSession) userSession).notifyClient(message);
        }
        else {
            throw new ServerAccessException(
                    UIText.textDE("Die Session '%1' des Benutzers '%2' unterstützt keine Nachrichten!")
                            .param("%1", Text.safeValueOf(userSession.getClass().getSimpleName()))
                            .param("%2", key.getUser().getNameData())
                            .build());
        }
    }

    @Override
    public void executeSendNotifications(@NotNull Data message, @NotNull List<ModelSessionKey> modelSessionKeyList) throws ServerAccessException {
        // Keys are processed in list order and the first failing key throws out of the loop, so
        // later keys receive nothing.
        for (ModelSessionKey key : modelSessionKeyList) {
            executeSendNotification(message, key);
        }
    }

    /**
     * Tests whether a model key is still free.
     *
     * @param modelKey the model key
     * @return true, if no database with that model key exists, otherwise false
     */
    @Override
    public boolean executeGetIsModelNameAvailable(ModelKey modelKey) {
        return !IMDBManager.instance().existsDatabase(modelKey);
    }

    /**
     * Entfernt die Login-Sperre des Servers.
     */
    @Override
    public void executeUnblockLogin() {
        // Blocking and unblocking login both require the server actions permission; without it an
        // IllegalUserActionException with the matching error message is thrown before the database
        // manager is touched.
        if (!SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            throw new IllegalUserActionException(UserActionErrorMessage.SERVER_UNBLOCK_ERROR);
        }
        IMDBManager.instance().unblockServer();
    }

    @NotNull
    @Override
    public List<EricVersionContainer> executeReadingAddEricJar(String uploadKey) throws ServerAccessException {
        CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.currentSession();
        // getAndRemoveFile takes the upload out of the session's upload manager, so each upload
        // key works once; a second call with the same key hits the IllegalStateException below.
        UploadFile uploadFile = session.getUploadManager().getAndRemoveFile(uploadKey);
        if (uploadFile == null) {
            throw new IllegalStateException("no file for uploadKey: " + uploadKey);
        }
        File jarFile = uploadFile.getFile();
        String fileName = uploadFile.getFileName();
        try {
            // The ERIC service config stores the jar in its plugin directory and returns a list of
            // version containers, which goes straight back to the client; IO and deletion failures
            // are wrapped for transport.
            return ServerConfig.getInstance().getEricServiceConfig().addFileToPluginDirectory(jarFile, fileName);
        } catch (IOException | FileNotDeletedException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Opens the IMDB Directory in the computer´s file browser.
     * This Method only works on Windows AND for development environments.
     */
    @Override
    public void executeShowDatabaseDirectoryInExplorer() throws ServerAccessException {
        try {
            // Only support this feature (open explorer) on developer PCs with Windows
            if (DevelopmentServiceUtil.isDevelopmentEnvironment() && SystemUtil.isWindows()) {
                // The explorer argument is '/open,' followed by the absolute IMDB root directory;
                // on other systems or outside development the method returns without doing
                // anything.
                ProcessExecutor.execute("explorer.exe", new String[]{"/open," + ServerConfig.getInstance().getDirectoriesConfig().getCurrentIMDBRootDir().getAbsolutePath()});
            }
        } catch (IOException ex) {
            throw new ServerAccessException(ex);
        }
    }

    /**
     * Sperrt das Faktlockable für den angegebenen Benutzer.
     */
    @Override
    public void executeLockFact(@NotNull Data factKey, @NotNull UUID userKey) throws ServerAccessException {
        // The lock owner is built from the calling user's name and the given key, and
        // executeUnlockFact builds it from the same two values. The cast requires the client
        // session to be an LNSASession.
        try {
            ((LNSASession) getClientSession()).lock(
                    new DefaultFactLockable(factKey),
                    LockOwner.createIdentifierLockOwner(super.getUserName(), userKey.toString()));
        } catch (LockingException ex) {
            throw new ServerAccessException(ex);
        }
    }

    /**
     * Entsperrt das Faktlockable für den angegebenen Benutzer.
     */
    @Override
    public void executeUnlockFact(@NotNull Data factKey, @NotNull UUID userKey) {
        ((LNSASession) getClientSession()).unlock(
                new DefaultFactLockable(factKey),
                LockOwner.createIdentifierLockOwner(super.getUserName(), userKey.toString()));
    }

    @NotNull
    @Override
    public List<String> executeGetAvailableLogFiles() {
        // listFiles returns null when the log directory is missing or cannot be read; that case
        // yields an empty list instead of a failure.
        File[] logFiles = Application.getApplicationPaths().getLogDir().listFiles();
        if (logFiles != null) {
            return Arrays.stream(logFiles)
                    .filter(file -> {
                        // Only names accepted by the legacy log filter are offered, and
                        // directories are dropped even when their name matches.
                        if (!LisaFileSupport.LOG_FILE_FILTER_LEGACY.accept(file)) {
                            return false;
                        }
                        if (file.isDirectory()) {
                            return false;
                        }
                        return true;
                    })
                    .map(File::getName)
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    @NotNull
    @Override
    public String executeDownloadLogFile(String fileName) {
        File logDir = Application.getApplicationPaths().getLogDir();
        // The name comes from the client and is resolved under the log directory. For example,
        // '../config.xml' normalizes to a path beside the log directory, fails the prefix test and
        // is rejected before any download is created.
        File logFile = new File(logDir, fileName);
        // only files inside the log directory may be downloaded
        if (!logFile.toPath().normalize().startsWith(logDir.toPath().normalize())) {
            throw new IllegalArgumentException("invalid log file name: '" + fileName + "'!");
        }
        CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.currentSession();
        // The returned string is the key of the download registered with the session's download
        // manager.
        return session.getDownloadManager().createDownload(logFile, fileName, false);
    }

    @NotNull
    @Override
    public String executeDownloadStageLogEntries() throws ServerAccessException {
        CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.currentSession();
        try {
            // All stage log entries are collected into one temp file, which is then offered as a
            // single download.
            File tempFile = FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(), "serverLogs", ".tmp");
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
                 Stream<Path> logDirs = Files.list(SarahPathes.getInstance().getActorLogDir())) {
                // Each entry of the actor log directory that is an existing directory is queried
                // as one log store; plain files are filtered out.
                logDirs
                        .map(path -> FileSystemPath.of(path.toAbsolutePath().toString()))
                        .filter(FileSystemPath::isExistingDirectory)
                        .map(FileSystemPath::toExistingDirectoryPath)
                        .map(path -> {
                            // A directory whose store cannot be opened throws
                            // IllegalStateException; it is logged and replaced by an empty
                            // iterable so that the other directories are still exported.
                            try {
                                return LogManagerFactory.createLogQueryExecutor(path).findAll();
                            } catch (IllegalStateException ex) {
                                Logger.fatal(VarChar.valueOf("could not read stage logs from " + path + ". Ignoring directory."), ex);
                                return ObjectIterable.of();
                            }
                        })
                        .forEach(it -> it
                                .map(StageLogEntry::new)
                                .map(StageLogEntry::toPersistent)
                                .forEach(line -> {
                                    // The lambda cannot throw a checked exception, so write errors
                                    // leave as IllegalStateException and pass by the IOException
                                    // catch below instead of becoming a ServerAccessException.
                                    try {
                                        writer.write(line);
                                        writer.newLine();
                                    } catch (IOException ex) {
                                        throw new IllegalStateException(ex);
                                    }
                                })
                        );

            }
            // The inner try has already closed the writer and the directory stream here, so the
            // file is complete when the download is registered.
            return session.getDownloadManager().createDownload(tempFile, tempFile.getName(), true);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executeAbortDownload(String downloadKey) {
        // Goes through getClientSession, so a session that is not a CalnoLioClientSession fails
        // with a RuntimeException before any abort.
        getClientSession().getDownloadManager().abortDownload(downloadKey);
    }

    /**
     * Re-imports the given database and records the change as a system change event.
     *
     * @param modelKey The database to re-import
     */
    @NotNull
    @Override
    public TreeDataNode executeReImportDatabase(ModelKey modelKey) throws ServerAccessException {
        try {
            // The re-import runs as the session user's anonymous user. The change event is
            // recorded only after the re-import has returned, so a failed re-import leaves no
            // event.
            TreeDataNode result = DatabaseUtils.reImportDatabase(modelKey, getClientSession().getSessionUser().getAnonymousUser());
            recordDatabaseChange(modelKey);
            return result;
        } catch (DatabaseAccessException | DatabaseException | TimeoutException | IOException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * liefert Eigenschaften des Servers.
     *
     * @param propName the properties name.
     */
    @Override
    public BrowserSettings executeGetSarahProperty(@NotNull String propName) {
        // Only the key 'browserSettings' is known; every other name is rejected with
        // IllegalArgumentException.
        if (propName.equals("browserSettings")) {
            return PlatformUtil.getInstance().currentBrowserSettings();
        }
        throw new IllegalArgumentException("unknown propName: '" + propName + "'!");
    }

    @Override
    public void executeDeleteDatabase(ModelKey modelKey) throws ServerAccessException {
        try {
            // The change event is created only after the deletion succeeded, with the session
            // user's object ID and the database name as its single parameter. executeRestoreModel
            // also calls this method to remove a half-restored database.
            DatabaseUtils.deleteDatabase(modelKey);
            SystemChangeEvent.create(new SystemChangeEventInfo(SessionManager.currentSession().getSessionUser().getObjectID(), (short) 23, -19L, 1008, Collections.singleton(new NameParameter(modelKey.getName()))));
        } catch (DatabaseException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public boolean executeImportDatabasesWithoutServerUpLoadInIDE() {
        return DatabaseUtils.importDatabasesWithoutServerUpLoadInIDE();
    }

    @Override
    public boolean executeIsBelongingToHosting() {
        return ServerConfig.getInstance().getLNLPApplicationsConfig().isBelongsToHosting();
    }

    @Override
    public void executeSendNotificationToAllSessions(@NotNull Data message) {
        // Every session except the caller's own receives the message; sessions that are not
        // CalnoLioClientSession cannot take it and are passed over.
        Set<Session> allSessions = SessionManager.instance().getAllSessions();
        Session currentSession = getSession();
        for (Session session : allSessions) {
            if (!(session instanceof CalnoLioClientSession)) {
                continue;
            }
            if (session != currentSession) {
                ((CalnoLioClientSession) session).notifyClient(message);
            }
        }
    }

    /**
     * Sperrt den Login für alle Nutzer.
     */
    @Override
    public void executeBlockLogin(@NotNull Data blockMessage) {
        // Same permission guard as executeUnblockLogin but with the block error message; the given
        // message is handed to the database manager together with the block.
        if (!SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            throw new IllegalUserActionException(UserActionErrorMessage.SERVER_BLOCK_ERROR);
        }
        IMDBManager.instance().blockServer(blockMessage);
    }

    @Nullable
    @Override
    public LoginSecret executeGetStandardPassword() {
        // Marked nullable, so callers must handle the case where the backup encryption config
        // holds no standard password.
        return ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword();
    }

    @Nullable
    @Override
    public SaltedLoginSecret executeGetLegacyStandardPassword() {
        return ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPasswordMD5();
    }

    @NotNull
    @Override
    public List<EricVersionContainer> executeRemoveEricJars(List<String> fileNamesToRemove) throws ServerAccessException {
        try {
            // The named jars are removed through the ERIC service config, which returns the
            // version list sent back to the client; IO and deletion failures are wrapped.
            return ServerConfig.getInstance().getEricServiceConfig().removeVersionFromPluginDirectory(fileNamesToRemove);
        } catch (FileNotDeletedException | IOException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Stellt eine Datenbank aus einer Sicherungsdatei wieder her.
     *
     * @param localFileName      der lokale Dateiname bzw. der Upload-Schlüssel der Sicherungsdatei.
     * @param modelKey           der Modellschlüssel.
     * @param createEmptyFile    legt an, ob eine leere Datenbank erzeugt werden soll.
     * @param cipherResult       das Passwort, mit dem die Daten verschlüsselt wurden, oder null für das Standardpasswort.
     * @param targetDatabaseType der Datenbanktyp der wiederhergestellten Datenbank.
     * @return die Nachrichten mit dem Wiederherstellungsergebnis, nach Nachrichtentyp gruppiert.
     */
    @NotNull
    @Override
    public Map<UpdateInfoMessageUtil.UpdateInfoMessageType, List<Data>> executeRestoreModel(String localFileName, ModelKey modelKey, boolean createEmptyFile, CipherResult cipherResult, DatabaseType targetDatabaseType) throws ServerAccessException {
        // cipherResult is cast to LoginSecret, so any other CipherResult type fails here with a
        // ClassCastException; null falls back to the standard password below.
        LoginSecret password = (LoginSecret) cipherResult;
        File tempFile = null;
        TempDir tempDir = null;
        // Starts as the given name. It is replaced by the archive name for an empty database, or
        // by the uploaded file's own name for an upload.
        String modelFileName = localFileName;
        if (password == null) {
            password = ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword();
        }
        IMDBManager imdbManager = IMDBManager.instance();
        try {
            // Restoring never overwrites: an existing database with this key ends the call with a
            // DatabaseException, which the outer catch wraps.
            if (imdbManager.existsDatabase(modelKey)) {
                throw new DatabaseException(UIText.textDE("Es existiert bereits eine Datenbank '%1'.").param("%1", Text.safeValueOf(modelKey.toString())).build());
            }
            // For an empty database the bundled empty archive is copied into a fresh temp
            // subdirectory, so the restore below always works on a regular file.
            if (createEmptyFile) {
                modelFileName = EMPTY_DATABASE_FILE_NAME;
                DefaultTempDirManager tempDirManager = DefaultTempDirManager.getInstance();
                tempDir = tempDirManager.createTempSubDir();
                TempFile file = tempDirManager.createTempFile(tempDir, EMPTY_DATABASE_FILE_NAME);
                tempFile = new File(file.getFilePath().toString());
                // Both tunnels are closed by try-with-resources before the restore starts, so the
                // copied file is complete.
                try (RByteTunnel emptyNgLib = JdkIoBridge.asYdkRByteTunnel(AdminSessionPlainServletImpl.class.getResourceAsStream("/com/calnolio/sarah/server/empty_ln_basis.lnarc"), "createEncryptedXMLFile"); WByteTunnel to = file.createWritableByteTunnel()) {
                    emptyNgLib.transferRemaining(to);
                }
            } else {
                // In IDE import mode the name is used directly as a file path on the server;
                // otherwise it is an upload key looked up in the session's upload manager.
                if (DatabaseUtils.importDatabasesWithoutServerUpLoadInIDE()) {
                    tempFile = new File(localFileName);
                } else {
                    // getFile, unlike getAndRemoveFile, leaves the upload registered with the
                    // session.
                    UploadFile uploadFile = ((LNSASession) getSession()).getUploadManager().getFile(localFileName);
                    modelFileName = uploadFile.getFileName();
                    tempFile = uploadFile.getFile();
                }
            }

            // Stays true until the restore and its success logging are done; the finally block
            // uses it to rename the log entry after a failure.
            boolean modelRestoreFailure = true;
            BackupRestoreLogger backupRestoreLogger;
            backupRestoreLogger = new BackupRestoreLogger("Restoring " + modelKey, true);
            try {
                backupRestoreLogger.logStart(modelKey.toString());
                // The restore runs with a status listener that ignores progress. The returned info
                // gives the model version for the log and the grouped messages for the client.
                BackupRestoreUtils.RestoreModelInfo result = BackupRestoreUtils.restoreModel(modelFileName, tempFile, modelKey, EmptyStatusListener.INSTANCE, createEmptyFile, password, targetDatabaseType);
                // deleteRestoreFile decides whether the file may be removed at all; here the
                // deletion happens before the success event, and the catch does the same on
                // failure.
                deleteRestoreFile(tempFile, createEmptyFile);
                backupRestoreLogger.logEnd(modelKey.toString(), "v " + result.getModelVersion() + " OK");
                modelRestoreFailure = false;
                // The change event code differs between creating an empty database and restoring a
                // backup; both events carry the database name.
                final int changeEvent = createEmptyFile ? 1005 : 1044;
                SystemChangeEvent.create(new SystemChangeEventInfo(SessionManager.currentSession().getSessionUser().getObjectID(), (short) 23, -19L, changeEvent, Collections.singleton(new NameParameter(modelKey.getName()))));
                return result.getInfoMessages();
            } catch (Exception e) {
                // On any failure the file is removed and the error text is logged. After a
                // one-second pause, any database the failed restore left behind is deleted, so a
                // retry with the same key does not hit the existing-database check.
                deleteRestoreFile(tempFile, createEmptyFile);
                String message = "Exception occurred while ModelRestore: " + e.getClass().getName() + " Message: " + e.getMessage();
                backupRestoreLogger.logEnd(modelKey.toString(), message);
                try {
                    Thread.sleep(1000);
                    if (imdbManager.existsDatabase(modelKey)) {
                        executeDeleteDatabase(modelKey);
                    }
                } catch (Exception e2) {
                    // Cleanup failures are only logged, so the original exception, not the cleanup
                    // error, reaches the caller.
                    Logger.fatal(VarChar.valueOf("Error while deleting database"), e2);
                }
                throw e;
            } finally {
                // The temp subdirectory exists only for empty databases and is removed after both
                // success and failure.
                if (tempDir != null) {
                    DefaultTempDirManager.getInstance().deleteTempSubDir(tempDir);
                }
                if (modelRestoreFailure) {
                    backupRestoreLogger.setName("Error while Restore " + modelKey);
                }
                // The collected restore log is written once per restore, after the outcome and the
                // log's name are final.
                SarahLogger.infoModelRestore(backupRestoreLogger.generateMessage(false));
            }
        } catch (IOException | DatabaseException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executeRestartSarah() {
        // Restart needs the server actions permission and waits until no scheduled job is running
        // before the restart is triggered for the current session.
        if (!SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            throw new IllegalUserActionException(UserActionErrorMessage.SERVER_RESTART_ERROR);
        }
        waitForScheduledJobs();
        RestartTask.restartServer(SessionManager.currentSession());
    }

    /**
     * Startet ein Server-Online-Update.
     *
     * @param info         der UpdateInfo.
     * @param httpHostUsed ist der httpHost durch den die Anfrage für ein Update zu erfragen
     * @return eine Beschreibung der geschätzten Dauer des Updates.
     */
    @NotNull
    @Override
    public Data executeUpdateSarah(UpdateInfo info, @NotNull HTTPHost httpHostUsed) {
        if (!SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            throw new IllegalUserActionException(UserActionErrorMessage.SERVER_UPDATE_ERROR);
        }
        waitForScheduledJobs();
        // The three null arguments stay unset. The proxy comes from getSoftwareUpdateProxyConfig,
        // so a server launched as a service uses its own configured proxy.
        OnlineUpdateTask onlineUpdateTask = OnlineUpdateTask.createForOnlineUpdateWithBackup(
                info, null, null, null,
                httpHostUsed, getSoftwareUpdateProxyConfig(), SessionManager.currentSession());
        // The task runs on this thread; the duration message is read after it returns, with an
        // empty text as argument.
        onlineUpdateTask.execute();
        return DurationPredictionManager.getInstance().getPredictedDurationMessage(Text.NIL);
    }

    /**
     * Bereitet ein vom Administrator hochgeladenes Software-Update vor.
     * Das Update wird erst gestartet, nachdem der Client alle Ressourcen zum Server übertragen hat.
     *
     * @param info          der UpdateInfo.
     * @param newDescriptor der Upload-Schlüssel des hochgeladenen Programmdeskriptors.
     * @return Liste von relativen Dateinamen der fehlenden Ressourcen
     */
    @NotNull
    @Override
    public List<String> executeStartUpdateByAdministrator(@NotNull UpdateInfo info, @NotNull String newDescriptor) throws ServerAccessException {
        if (!SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            throw new IllegalUserActionException(UserActionErrorMessage.SERVER_UPDATE_ERROR);
        }
        waitForScheduledJobs();
        LNSASession session = (LNSASession) getClientSession();
        // The descriptor upload is consumed here; when it is missing, the session's update state
        // is left untouched and the client gets an error.
        UploadFile uploadFile = session.getUploadManager().getAndRemoveFile(newDescriptor);
        if (uploadFile == null) {
            throw new IllegalUserActionException(UIText.DE("Das gewählte Software-Update konnte nicht zum Server übertragen werden!"));
        }
        // From here on the session holds an update, and each failure path below calls abortUpdate
        // so that the session does not stay in the started state.
        session.startUpdate();
        Updater updater = session.getUpdater();
        try {
            // Progress in this task is reported as a value against 310: steps 1 to 3 here, 110 to
            // 210 while executeUpdate installs resources, and 310 once the update has been
            // executed.
            session.statusChanged(new Status("UPDATE_SERVER_TASK", Text.NIL, 1, 310, UIText.DE("Starte Software-Update...")));
            updater.startUpdate(info);
            updater.createNewProgramDescriptorDirectory(info);
            session.statusChanged(new Status("UPDATE_SERVER_TASK", Text.NIL, 2, 310, UIText.DE("Programmdeskriptoren wurden gespeichert.")));
            try (InputStream inputStream = new FileInputStream(uploadFile.getFile())) {
                updater.createProgramDescriptor(inputStream, uploadFile.getFileName());
                session.statusChanged(new Status("UPDATE_SERVER_TASK", Text.NIL, 3, 310, UIText.DE("Neuer Programmdeskriptor wurde erfolgreich zum Server übertragen.")));
                // The relative paths of the resources the updater still needs; the client uploads
                // them and passes each path with its upload key to executeUpdate.
                List<String> toUpload = updater.getProgramResourcesToDownload().stream()
                        .map(e -> e.relativePath.toString())
                        .collect(Collectors.toList());
                return toUpload;
            }
        } catch (JobExecutionException e) {
            session.abortUpdate();
            Throwable cause = ThrowableUtil.getCause(e);
            throw new ServerAccessException(cause);
        } catch (UserAbortedException | IOException e) {
            session.abortUpdate();
            throw new ServerAccessException(e);
        }
    }

    @Override
    public Data executeUpdate(Map<String, String> files) throws ServerAccessException {
        // Must follow executeStartUpdateByAdministrator on the same session; without an updater
        // the call is refused.
        LNSASession session = (LNSASession) getClientSession();

        Updater updater = session.getUpdater();
        if (updater == null) {
            throw new IllegalUserActionException(UIText.DE("Es ist ein technisches Problem aufgetreten. Das Software-Update kann nicht durchgeführt werden!"));
        }

        try {
            Set<ProgramResource> toUpload = updater.getProgramResourcesToDownload();
            // Total size of all needed resources, used as the base for the upload progress.
            long totalBytes = toUpload.stream().mapToLong(e -> e.length).sum();
            long uploadedBytes = 0L;

            InstallationContext installationContext = new InstallationContext();
            for (ProgramResource resource : toUpload) {
                String relativePath = resource.relativePath.toString();
                // The client map is keyed by the relative paths returned earlier. A missing entry,
                // or an upload key with no file, aborts the whole update through the catch below.
                String uploadKey = files.get(relativePath);
                if (uploadKey == null) {
                    throw new IllegalUserActionException(UIText.DE("Das gewählte Software-Update konnte nicht zum Server übertragen werden!"));
                }
                UploadFile uploadFile = session.getUploadManager().getAndRemoveFile(uploadKey);
                if (uploadFile == null) {
                    throw new IllegalUserActionException(UIText.DE("Das gewählte Software-Update konnte nicht zum Server übertragen werden!"));
                }
                uploadedBytes += resource.length;
                // Example: resources of 300 and 700 bytes give 30 then 100 percent, sent as 140
                // and 210. If every length is zero the division yields NaN, which the int cast
                // turns into 0.
                int progressPercentage = (int) (100.0 * uploadedBytes / totalBytes);
                sendUpdateProgress(session, progressPercentage + 100 + 10);
                // Each resource is copied to its relative path in the program data resource
                // directory and verified before the next one is taken.
                installResource(installationContext, resource, uploadFile, ProgramPaths.get().programDataDirectory.resourceDirectory.filePathOf(resource.relativePath));
            }
            session.statusChanged(new Status("UPDATE_SERVER_TASK", Text.NIL, 210, 310, UIText.DE("Das Software-Update wurde erfolgreich zum Server übertragen.")));


            // Runs the update with NO_PROXY and the updater's program descriptor, using the files
            // recorded in the installation context.
            ProgramResourceDownloader.executeUpdate(installationContext, null, ProxySettings.NO_PROXY, updater.getProgramDescriptor(), null);
            session.statusChanged(new Status("UPDATE_SERVER_TASK", Text.NIL, 310, 310, UIText.DE("Das Software-Update wurde erfolgreich zum Server übertragen.")));

            // The offline update prediction starts here and is ended in the finally block of
            // executePreparedUpdate.
            DurationPredictionManager.getInstance().startPrediction(DurationPredictionManager.PredictionSequence.OFFLINE_UPDATE);
            return DurationPredictionManager.getInstance().getPredictedDurationMessage(Text.NIL);
        } catch (Exception e) {
            session.abortUpdate();
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executePreparedUpdate() throws ServerAccessException {
        // Last step of the administrator update; it needs the updater left in the session by the
        // earlier calls.
        LNSASession session = (LNSASession) getClientSession();
        Updater updater = session.getUpdater();
        if (updater == null) {
            throw new IllegalUserActionException(UIText.DE("Es ist ein technisches Problem aufgetreten. Das Software-Update kann nicht durchgeführt werden!"));
        }
        try {
            // The order matters: the server is blocked before version directories and backups are
            // created, and new version folders are moved only after the backup steps have
            // returned.
            updater.blockServer();
            updater.createNewVersionDirectory();
            updater.createSystemDbBackup();
            Set<Database> databases = IMDBManager.instance().getAllDatabases();
            // With no databases there is nothing to back up, so the updater is told so instead of
            // running an empty multi-backup.
            if (!databases.isEmpty()) {
                Path mainTempDir = updater.getTemporaryDatabaseBackupDirectory();
                ConsoleBackupTaskListener taskListener = new ConsoleBackupTaskListener();
                MultiBackupTask multiBackupTask = MultiBackupTask.createMultiBackupTaskForUpdate(taskListener, databases, null, true, mainTempDir);
                updater.createDatabaseBackups(multiBackupTask);
            } else {
                updater.noBackupRequired();
            }
            updater.checkAndMoveNewVersionFolders();
            updater.finished();
        } catch (UserAbortedException | UserAbortedException.UserAbortedRuntimeException e) {
            session.abortUpdate();
        } catch (Exception e) {
            Logger.fatal(e);
            session.abortUpdate();
            Throwable cause = ThrowableUtil.getCause(e);
            throw new ServerAccessException(cause);
        } finally {
            // Runs after success, abort and failure alike. A state still RUNNING means neither
            // finished nor aborted, so the update is aborted. Otherwise the session leaves update
            // mode and the block state is reset; only on SUCCEEDED are connections closed and the
            // server restarted.
            DurationPredictionManager.getInstance().endPrediction();
            if (updater.getState() == UpdateState.RUNNING) {
                Logger.fatal(Text.valueOf("update was not finished correctly"));
                session.abortUpdate();
            } else {
                session.finishUpdate();
                IMDBManager.instance().resetBlockState();
                Application.removeExtendedApplicationState(SarahServerExtendedState.UPDATING);
                if (updater.getState() == UpdateState.SUCCEEDED) {
                    JettyServerManager.getInstance().closeConnections();
                    RestartTask.restartServer(session);
                }
            }
        }
    }

    @Override
    public void executeAbortUpdate() {
        LNSASession session = (LNSASession) getClientSession();
        session.abortUpdate();
    }

    /**
     * Refreshes the current License
     *
     * @return Returns the new LicenseState
     */
    @Override
    public LicensingState executeLicenseRefresh() throws ServerAccessException {
        try {
            // The refresh uses a status listener that discards all updates; abort and licensing
            // failures are wrapped.
            return new ServerLicenseRefreshStrategy(null, status -> {
            })
                    .refreshLicense();
        } catch (UserAbortedException | LicensingFailedException e) {
            throw new ServerAccessException(e);
        }
    }

    @Nullable
    @Override
    public List<UpdateInfo> executeCheckForSarahUpdate(@NotNull HTTPHost httpHostUsed) throws ServerAccessException {
        try {
            // The task is stored in the field before it runs, so executeAbortCheckForSarahUpdate
            // can abort it from another call while execute is busy.
            lookForUpdateTask = new LookForUpdateTask(
                    httpHostUsed, getSoftwareUpdateProxyConfig(),
                    VersionService.getSoftwareVersion(),
                    LicenseController.getInstance().getLicense(),
                    LicenseController.getInstance().getInstallationInfo(),
                    null,
                    false);
        } catch (SocketIOException e) {
            throw new ServerAccessException(e);
        }

        try {
            lookForUpdateTask.execute();
            // Connection and IO failures are reported through the task's flags rather than thrown
            // by execute; they are rethrown here as the task's stored SocketIOException.
            if (lookForUpdateTask.isConnectionFailed() || lookForUpdateTask.isIOExceptionOccurred()) {
                throw lookForUpdateTask.getSocketIOException();
            }
            // An aborted check returns null, which the client must tell apart from an empty list
            // of updates.
            if (lookForUpdateTask.isAborted()) {
                return null;
            }
            return lookForUpdateTask.getAvailableUpdateInfo(true);
        } catch (SocketIOException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executeAbortCheckForSarahUpdate() {
        // Does nothing before the first check or when the last check is already aborted.
        if (lookForUpdateTask != null && !lookForUpdateTask.isAborted()) {
            lookForUpdateTask.abortTask();
        }
    }

    /**
     * Fährt den Server herunter.
     */
    @Override
    public void executeShutDownSarah() {
        if (!SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            throw new IllegalUserActionException(UserActionErrorMessage.SERVER_SHUT_DOWN_ERROR);
        }
        waitForScheduledJobs();
        // The requesting session is captured before scheduling; the exclusive job waits for that
        // client to log out and then exits the application.
        final Session session = getSession();
        JobSystemControl.getInstance().scheduleImmediatelyInExclusiveThread(UIText.DE("Server herunterfahren"), () -> exitAfterClientLogout(session));
    }

    /**
     * liefert Daten entsprechend der Tab technisch
     *
     * @param panelName der geforderte Tab
     */
    @Override
    public Object executeGetServerInfo(@NotNull String panelName) {
        // The panel name selects the config part to return. Exact names are handled by the switch;
        // the remaining ones are matched by suffix below.
        switch (panelName) {
            case "backupEncryption":
                return ServerConfig.getInstance().getBackupEncryptionConfig().getPanelMap();
            case "CustomerProgramFileConfig":
                return ServerConfig.getInstance().getCustomerProgramConfig().getPanelMap();
            case "applicationsConfig":
                return ServerConfig.getInstance().getLNLPApplicationsConfig().getPanelMap();
            case "proxyServerConfig":
                return ServerConfig.getInstance().getWebProxyConfig();
            case "modelManager": {
                Map<String, Object> managerData = new HashMap<>(2);
                // The panel value is the inverse of the stored flag; executeSetServerInfo inverts
                // it again when saving, so a round trip keeps the setting.
                managerData.put("checkModelVersion", !ServerConfig.getInstance().isCheckModelVersion());
                managerData.put("forceFallbackAfterSwUpdate", ServerConfig.getInstance().isForceFallbackAfterSwUpdate());
                return managerData;
            }
            case "authentication":
                return ServerConfig.getInstance().getAuthenticationConfig().getPanelMap();
            case "updateServerConfig":
            // Both names return the same activation server panel data.
            case "licenseServerConfig":
                return ServerConfig.getInstance().getActivationServerConfig().getPanelData();
            case "directoriesConfig":
                return ServerConfig.getInstance().getDirectoriesConfig().getFileServerPanelMap();
            case "imdbDirectory":
                return ServerConfig.getInstance().getDirectoriesConfig().getIMDBPanelMap();
            // Built from the root level of the stored logback XML and the retained stage log file
            // count.
            case "LoggingConfig":
                LogLevel rootLogLevel = getRootLogLevel();
                int numberOfHoursToKeepLogEntries = ServerConfig.getInstance().getLogConfig().getRetainedStageLogFiles();
                return new LogConfiguration(rootLogLevel, numberOfHoursToKeepLogEntries);
            case "portsConfig":
                return ServerConfig.getInstance().getPortsConfig().getPanelMap();
            case "eMailAccountConfig":
                return ServerConfig.getInstance().getMailAccountConfig();
            case "EmailNotificationConfig":
                return ServerConfig.getInstance().getEmailNotificationConfigManager().getPanelData();
            case "WebServicesConfig":
                return ServerConfig.getInstance().getWebServicesConfig().panelMap();
        }
        // Suffix matches come after the switch, so 'ericService', or any longer name ending in it,
        // reaches the ERIC config; a name matching nothing throws.
        if (panelName.endsWith("ericService")) {
            return ServerConfig.getInstance().getEricServiceConfig().getPanelMap();
        } else if (panelName.endsWith("postUpdateConfig")) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("dummy_export", ServerConfig.getInstance().executeDummyBackupOnStart());
            return map;
        } else if (panelName.endsWith("systemSettings")) {
            return ServerConfig.getInstance().getRestrictionsConfig().getPanelMap();
        } else {
            throw new RuntimeException("wrong type = " + panelName);
        }
    }

    /**
     * liefert ob die configuration vom Healthcheck per GUI angepasst werden kann.
     *
     */
    @Override
    public boolean executeIsHealthCheckConfigurable() {
        return ServerConfig.getInstance().getHealthCheckConfig().getGeneralConfig().getEnableHealthCheckPlugin();
    }

    /**
     * setzt ob die configuration vom Healthcheck per GUI angepasst werden kann.
     *
     */
    @Override
    public void executeSetHealthCheckConfigurable(boolean value) {
        ServerConfig.getInstance().getHealthCheckConfig().setHealthCheckConfigs(value);
    }

    /**
     * Speichert die Daten entsprechend der Tab technisch
     *
     * @param panelName der geforderte Tab
     * @param data      Daten
     */
    @Override
    public void executeSetServerInfo(@NotNull String panelName, @NotNull Object data) {
        // All writes happen inside write access on the system database. Data is cast according to
        // the panel name, so data of the wrong type fails with ClassCastException.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            if (panelName.equals("modelManager")) {
                Map<String, Object> map = (Map<String, Object>) data;
                // Inverts the panel value back, matching the inversion in executeGetServerInfo; a
                // missing key throws NullPointerException while unboxing.
                ServerConfig.getInstance().setCheckModelVersion(!(Boolean) map.get("checkModelVersion"));
                ServerConfig.getInstance().setForceFallbackAfterSwUpdate((Boolean) map.get("forceFallbackAfterSwUpdate"));
            } else if (panelName.equals("eMailAccountConfig")) {
                applyMailAccountConfig((MailAccountConfig) data);
            } else if (panelName.equals("directoriesConfig")) {
                applyDirectoriesConfig((Map<String, Object>) data);
            } else if (panelName.equals("portsConfig")) {
                applyPortsConfig((Map<String, Object>) data);
            } else if (panelName.equals("proxyServerConfig")) {
                applyProxyConfig((ProxyConfig) data);
            } else if (panelName.equals("applicationsConfig")) {
                ServerConfig.getInstance().setLNLPApplicationsConfig(new LNLPApplicationsConfig((Map<String, Object>) data));
            } else if (panelName.equals("authentication")) {
                applyAuthenticationConfig((Map<String, Object>) data);
            } else if (panelName.equals("backupEncryption")) {
                applyBackupEncryptionConfig((Map<String, Object>) data);
            } else if (panelName.equals("updateServerConfig")) {
                ServerConfig.getInstance().getActivationServerConfig().setPanelData((Map<String, Object>) data);
            } else if (panelName.equals("licenseLegacyList")) {
                // Adds the given serials to the legacy list; executeClearLegacyLicenseSerialIds
                // empties it again.
                ServerConfig.getInstance().getActivationServerConfig().addLegacySerialsWithDrilldownModule((Collection<String>) data);
            } else if (panelName.equals("ericService")) {
                // Unlike the getter, which matches by suffix, only the exact name is accepted
                // here.
                ServerConfig.getInstance().setEricServiceConfig(new EricServiceConfig((Map<String, Object>) data));
            } else if (panelName.endsWith("postUpdateConfig")) {
                ServerConfig.getInstance().setExecuteDummyBackupOnStart(((Boolean) data).booleanValue());
            } else if (panelName.endsWith("systemSettings")) {
                applyRestrictionsConfig((Map<String, Object>) data);
            } else if (panelName.endsWith("CustomerProgramFileConfig")) {
                applyCustomerProgramConfig((Map<String, Object>) data);
            } else if (!panelName.endsWith("LoggingConfig")) {
                if (panelName.equals("EmailNotificationConfig")) {
                    applyEmailNotificationConfig((Map<String, Object>) data);
                } else {
                    throw new IllegalStateException("wrong type = " + panelName);
                }
            } else {
                LogConfiguration logConfig = (LogConfiguration) data;
                // The root level is applied to the running logback context and to the stored
                // configuration before the retention count is saved.
                applyRootLogLevel(logConfig.getLogLevel());
                ServerConfig.getInstance().getLogConfig().setRetainedStageLogFiles(logConfig.getRetainedStageLogFiles());
            }
        });
    }

    @Override
    public void executeClearLegacyLicenseSerialIds() {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            ServerConfig.getInstance().getActivationServerConfig().clearLegacySerialIdsWithDrilldownModule();
        });
    }

    @Override
    public void executeClearLogEntries() {
        // The three overloads clear all entries, the entries of one severity, or the listed
        // entries from the logger's log source.
        Logger.getLogSource().clearLogEntries();
    }

    @Override
    public void executeClearLogEntries(String severity) {
        Logger.getLogSource().clearLogEntries(severity);
    }

    @Override
    public void executeClearLogEntries(List<? extends LogEntryIF> logEntries) {
        Logger.getLogSource().clearLogEntries(logEntries);
    }

    @Override
    public void executeApplyLicense(@NotNull LicensingResult result) {
        // The license is applied first; the log line then records the state and revision from the
        // applied result.
        LicenseController.getInstance().apply(result);
        Logger.info(Text.valueOf("Activated license: new state " + result.getLicensingState() + " - rev. " + result.getRevision()));
    }

    @Override
    public void executeDeactivateInstallation() {
        LicenseController.getInstance().deactivate();
        Logger.info(Text.valueOf("Deactivated license: new state " + LicenseController.getInstance().getLicensingState()));
    }

    @Override
    public String executeReadActivationCode() {
        return LicenseController.getInstance().getActivationCode();
    }

    @Override
    public String executeReadUpdateID() {
        return LicenseController.getInstance().getUpdateId();
    }

    @Override
    public void executeUnblockAfterUpdate(@NotNull LicensingResult result) {
        LicenseController licenseController = LicenseController.getInstance();
        // The block is lifted before the new licensing result is applied.
        licenseController.unblockAfterUpdate();
        licenseController.apply(result);
    }

    @Override
    public int executeGetLicenseRevision() {
        return LicenseController.getInstance().getLicenseRevision();
    }

    @Override
    @Deprecated
    @NotNull
    public InstallationInfo executeReadInstallationInfo() {
        return LicenseController.getInstance().getInstallationInfo();
    }

    public static ProxyConfig getSoftwareUpdateProxyConfig() {
        if (ServiceUtils.isLaunchedAsService()) {
            // Running as a service: use the proxy settings of the server config
            return ServerConfig.getInstance().getWebProxyConfig();
        }
        // Outside service mode, the software manager's proxy settings apply.
        return ProxyConfig.getSoftwareManagerProxy();
    }

    @NotNull
    @Override
    public SimpleTableReport executeCreateProgramDescriptorsOverview() throws ServerAccessException {
        // getProgramDescriptorDir throws when the update root is unset or lacks the descriptor
        // folder, so the overview is only built for an existing directory.
        DirectoryPath programDescriptorDir = JdkFileBridge.toYdkDirectoryPath(getProgramDescriptorDir().toUri());
        return ServerConfig.getInstance().getActivationServerConfig().createAvailableProgramDescriptorsOverview(programDescriptorDir);
    }

    @Override
    public void executeDeleteUpdateProgramDescriptor(@NotNull String fileName) {
        Path programDescriptorDir = getProgramDescriptorDir();
        // Example: with descriptor dir /u/programdescriptors, the name '../x.xml' normalizes to
        // /u/x.xml, fails the prefix test below and is refused without touching the file.
        Path programDescriptorFile = programDescriptorDir.resolve(fileName);
        // only files inside the program descriptors dir may be deleted
        if (!programDescriptorFile.normalize().startsWith(programDescriptorDir.normalize())) {
            throw new IllegalUserActionException(Text.valueOf("Invalid program descriptor file name: " + fileName));
        }
        // A missing file and a failed delete are both logged and reach the client as
        // IllegalUserActionException.
        if (!Files.exists(programDescriptorFile)) {
            Text errorMessage = Text.valueOf("The program descriptor can't be deleted, because the file does not exist: " + programDescriptorFile);
            Logger.fatal(errorMessage);
            throw new IllegalUserActionException(errorMessage);
        }

        try {
            Files.delete(programDescriptorFile);
        } catch (IOException e) {
            Text errorMessage = Text.valueOf("Failed to delete program descriptor: " + programDescriptorFile);
            Logger.fatal(errorMessage, e);
            throw new IllegalUserActionException(errorMessage);
        }
    }

    @NotNull
    private Path getProgramDescriptorDir() {
        // The descriptor directory is always the 'programdescriptors' folder directly under the
        // configured update root.
        String serverUpdateRootDirAsStr = ServerConfig.getInstance().getDirectoriesConfig().getServerUpdateRootDirAsString();
        if (serverUpdateRootDirAsStr == null) {
            throw new IllegalUserActionException(Text.valueOf("No update root directory configured."));
        }

        Path updateRootDir = Path.of(serverUpdateRootDirAsStr);
        Path programDescriptorDir = updateRootDir.resolve("programdescriptors");
        // The error message names only the folder, not the full path.
        if (!Files.exists(programDescriptorDir)) {
            throw new IllegalUserActionException(
                    Text.valueOf(String.format(
                            "Program descriptors dir '%s' does not exist in the update root directory.",
                            "programdescriptors")));
        }
        return programDescriptorDir;
    }

    private CalnoLioClientSession getClientSession() {
        Session session = getSession();
        // The type check comes before the cast, so a session of another type fails with a message
        // naming its class.
        if (!(session instanceof CalnoLioClientSession)) {
            throw new RuntimeException("sessions of type '" + session.getClass().getSimpleName() + "' is not a CalnolioClientSession!");
        }
        return (CalnoLioClientSession) session;
    }

    @NotNull
    private JobExecutionState exitAfterClientLogout(Session session) {
        // Blocks until the given session's client has logged out, then exits the application; the
        // returned state is reached only if the exit call returns.
        SessionManager.waitForClientLogout(session);
        Application.systemExitOK();
        return JobExecutionState.FINISHED_WITH_ERROR;
    }

    private void waitForScheduledJobs() {
        // Returns at once when nothing is scheduled; otherwise it blocks the calling thread until
        // no scheduled job is in the STARTED state.
        List<ExecutableJob> scheduledJobs = JobSystemControl.getInstance().getScheduledJobs();
        if (scheduledJobs.isEmpty()) return;
        CountDownLatch go = new CountDownLatch(1);
        // Every job state change re-checks the scheduled jobs and either counts the latch down or
        // pushes the current job list to the client as a status.
        JobSystemObserverAdapter observer = new JobSystemObserverAdapter() {
            @Override
            public void jobExecutionStateChanged(ExecutableJob job) {
                notifyJobStatus(go);
            }
        };
        JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(observer);
        // Checked once after registering, because the jobs may already be idle, and then no
        // further state change would arrive to release the latch.
        notifyJobStatus(go);
        try {
            // An interrupt is logged and ends the wait; the observer is then deregistered in both
            // cases.
            go.await();
        } catch (InterruptedException e) {
            Logger.fatal(e);
        }
        JobSystemControl.getInstance().getJobObserverSupport().deregisterJobObserver(observer);
    }

    private void notifyJobStatus(CountDownLatch go) {
        List<ExecutableJob> scheduledJobs = JobSystemControl.getInstance().getScheduledJobs();
        String status = describeRunningJobs(scheduledJobs);
        // null means no job is running, which releases the waiting thread; further countDown calls
        // on a latch already at zero have no effect.
        if (status == null) {
            go.countDown();
            return;
        }
        Status message = new Status("jobsystem", Text.safeValueOf(status), (byte) 3);
        // The status goes only to the requesting session; a null session is skipped through the
        // Optional, while a session of another type fails the cast.
        Optional.ofNullable((CalnoLioClientSession) getSession()).ifPresent(session -> session.statusChanged(message));
    }

    private String describeRunningJobs(List<ExecutableJob> scheduledJobs) {
        StringBuilder res = new StringBuilder();
        boolean hasRunningJobs = false;
        for (ExecutableJob job : scheduledJobs) {
            // One STARTED job is enough to keep waiting, and the text then lists all scheduled
            // jobs, one per line, not only the started ones.
            hasRunningJobs |= (job.getExecutionResult().getExecutionState() == JobExecutionState.STARTED);
            res.append(job).append("\n");
        }
        return hasRunningJobs ? res.toString() : null;
    }

    private void deleteRestoreFile(File tempFile, boolean createEmptyFile) {
        // The file is deleted when it was created for an empty database or came from an upload. In
        // IDE import mode the given path points at a file that was not created here, so it is
        // kept.
        if (tempFile != null && (createEmptyFile || !DatabaseUtils.importDatabasesWithoutServerUpLoadInIDE())) {
            boolean success = tempFile.delete();
            if (!success) {
                Logger.fatal(Text.safeValueOf("could not delete " + tempFile));
            }
        }
    }

    private static void installResource(InstallationContext installationContext, ProgramResource resource, UploadFile uploadFile, @NotNull FilePath resourceTarget) throws IOException {
        // The upload is copied over any existing target and checked against the descriptor's
        // checksum and length; only a verified file is recorded in the installation context.
        try (InputStream is = new FileInputStream(uploadFile.getFile())) {
            java.nio.file.Files.copy(is, JdkFileBridge.toJdkPath(resourceTarget), StandardCopyOption.REPLACE_EXISTING);
            VerificationUtil.checkFile(resourceTarget, resource.checksum, resource.length);
            installationContext.addCreatedFile(resourceTarget);
        } catch (VerificationException e) {
            // A verification failure becomes the same transfer error used for missing uploads; the
            // copied file stays at the target.
            throw new IllegalUserActionException(UIText.DE("Das gewählte Software-Update konnte nicht zum Server übertragen werden!"));
        }
    }

    private void sendUpdateProgress(LNSASession session, int progressPercentage) {
        // The message text is fixed; only the progress value changes between calls.
        session.statusChanged(new Status("UPDATE_SERVER_TASK", Text.NIL, progressPercentage, 310, UIText.DE("Übertrage Ressourcen zum Server...")));
    }

    private void recordDatabaseChange(ModelKey modelKey) {
        // Records the re-import as a change event bound to the given model key and the session
        // user, with no parameters.
        SystemChangeEvent.create(new SystemChangeEventInfo(SessionManager.currentSession().getSessionUser().getObjectID(), modelKey, (short) 23, 100L, 1061, Collections.emptyList()));
    }

    /**
     * Validation comes first, with IO errors turned into IllegalArgumentException. Differences are
     * computed against the stored config before it is replaced, because afterwards the getter
     * would return the new config.
     */
    private void applyMailAccountConfig(MailAccountConfig config) {
        try {
            config.validate();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();

        MailAccountConfig oldConfig = ServerConfig.getInstance().getMailAccountConfig();
        List<SystemChangeEventInfo> events = new MailAccountConfigController(config, userId).getDifferenceComparedTo(oldConfig);

        ServerConfig.getInstance().setMailAccountConfig(config);
        SystemChangeEvent.create(events);
    }

    private void applyDirectoriesConfig(Map<String, Object> data) {
        DirectoriesConfig oldConfig = ServerConfig.getInstance().getDirectoriesConfig();
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        // Differences are computed on the panel maps of the old and new directory settings before
        // the stored config is replaced.
        List<SystemChangeEventInfo> events = new FileServerDirectoryConfigController(data, userId).getDifferenceComparedTo(oldConfig.getFileServerPanelMap());

        // update config
        ServerConfig.getInstance().setDirectoriesConfig(new DirectoriesConfig(data));
        SystemChangeEvent.create(events);
    }

    /**
     * Same order as for the mail account: validate, compare with the stored proxy config, store,
     * then record the events.
     */
    private void applyProxyConfig(ProxyConfig config) {
        try {
            config.validate();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();

        ProxyConfig oldConfig = ServerConfig.getInstance().getWebProxyConfig();
        List<SystemChangeEventInfo> events = new ProxyConfigController(config, userId).getDifferenceComparedTo(oldConfig);

        ServerConfig.getInstance().setProxyConfig(config);
        SystemChangeEvent.create(events);
    }

    private void applyAuthenticationConfig(Map<String, Object> panelMap) {
        final AuthenticationConfig authenticationConfig = ServerConfig.getInstance().getAuthenticationConfig();
        // The new config keeps the external authentication part of the current one and takes the
        // rest from the panel map and the session.
        final AuthenticationConfig newConfig = new AuthenticationConfig(authenticationConfig.getExternalAuthenticationConfig(), (LNSASession) getSession(), panelMap);
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        // Events are computed before validation, but the config is stored and the events recorded
        // only after validateConfig returns normally.
        List<SystemChangeEventInfo> events = new AuthenticationConfigController(newConfig, userId).getDifferenceComparedTo(authenticationConfig);
        // schließe neue nichtkorrekte Konfiguration aus

        newConfig.validateConfig();

        ServerConfig.getInstance().setAuthenticationConfig(newConfig);
        SystemChangeEvent.create(events);
    }

    /**
     * Lists the module keys of one database; a lookup failure is wrapped.
     */
    public Collection<ModuleKey> executeGetModuleKeys(ModelKey modelKey) throws ServerAccessException {
        try {
            return IMDBManager.instance().getDatabase(modelKey).getModuleKeys();
        } catch (DatabaseException e) {
            throw new ServerAccessException(e);
        }
    }

    /*
     * webServicesActive
     *      ob die Web-Services aktiv sein sollen
     * webServicesPortMap
     *      Map der Web-Service Typen und deren Port; Typen ohne Port werden nicht übernommen
     */
    @Override
    public void executeUpdateWebServicesConfig(boolean webServicesActive, @NotNull Map<WebServiceType, @Nullable Integer> webServicesPortMap) throws ServerAccessException {
        // Deactivation stores an inactive config with no services, without contacting any server.
        if (!webServicesActive) {
            SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
                // bei dem deaktivieren brauchen wir keinen Validierung
                ServerConfig.getInstance().setWebServicesConfig(new WebServicesConfig(false, List.of()));
            });
        } else {
            // erst werden alle Server abgefragt, dann wird die WebServicesConfig gesetzt
            final List<WebServiceEntry> webServicesEntries = requestWebServiceEntries(webServicesPortMap);
            // Write access starts only after every service has answered, so a failing service
            // leaves the stored config unchanged.
            SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
                final List<WebServiceConfig> newServiceConfig = webServicesEntries.stream()
                        .map(entry -> new WebServiceConfig(entry.type, entry.port, entry.info)).collect(Collectors.toList());
                ServerConfig.getInstance().setWebServicesConfig(new WebServicesConfig(true, newServiceConfig));
            });
        }
        // die neue WebServicesConfig mit dem Weiterleitungs-Servlet abgleichen
        WebServicesManager.getInstance().forwardingServlet().syncWebServicesConfig();
    }

    @NotNull
    private List<WebServiceEntry> requestWebServiceEntries(@NotNull Map<WebServiceType, @Nullable Integer> webServicesPortMap) {
        final List<WebServiceEntry> result = new ArrayList<>();
        // Types mapped to null are dropped. Each other type is asked for its info at its port, and
        // the first one that fails with IOException aborts with a message naming the type and
        // port.
        for (Map.Entry<WebServiceType, Integer> entry : webServicesPortMap.entrySet()) {
            final WebServiceType serviceType = entry.getKey();
            final Integer servicePort = entry.getValue();
            if (servicePort != null) {
                // wenn ein Service sich NICHT meldet wird direkt ein Fehler ausgelöst.
                try {
                    final WebServiceInfo info = WebServicesManager.getInstance().requestWebServiceInfo(serviceType.fullWebServiceInfoUrl(servicePort));
                    assert info != null;
                    result.add(new WebServiceEntry(servicePort, serviceType, info));
                } catch (IOException e) {
                    throw new IllegalUserActionException(UIText.textDE("Fehler bei der Kommunikation mit dem %1-Server über den Port %2. Bitte stellen Sie sicher, dass es sich um einen %3-Server handelt und dieser erreichbar ist.")
                            .param("%1", serviceType.name)
                            .param("%2", Text.valueOf(String.valueOf(servicePort)))
                            .param("%3", serviceType.name).build(), e);
                }
            }
        }
        return result;
    }

    private static void applyEmailNotificationConfig(Map<String, Object> data) {
        // The previous panel data is read before the new data is set, so the controller can
        // compare the two.
        final Map<String, Object> previousData = ServerConfig.getInstance().getEmailNotificationConfigManager().getPanelData();
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        EmailNotificationConfigController changeEventController = EmailNotificationConfigController.of(data, userId);
        List<SystemChangeEventInfo> events = changeEventController.getDifferencesComparedTo(previousData);
        // set new email notification config
        ServerConfig.getInstance().getEmailNotificationConfigManager().setPanelData(data);
        SystemChangeEvent.create(events);
    }

    private void applyCustomerProgramConfig(Map<String, Object> panelMap) {
        LNSASession session = (LNSASession) getSession();
        final CustomerProgramConfig oldConfig = ServerConfig.getInstance().getCustomerProgramConfig();
        // The new config is built from the panel map, the session and the old config; the old
        // config is then also the base for the difference events.
        final CustomerProgramConfig newConfig = new CustomerProgramConfig(session, panelMap, oldConfig);
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        List<SystemChangeEventInfo> events = new ServerCustomerProgramFileConfigController(newConfig, userId).getDifferencesComparedTo(oldConfig);
        ServerConfig.getInstance().setCustomerProgramConfig(newConfig);
        SystemChangeEvent.create(events);
    }

    private void applyRestrictionsConfig(Map<String, Object> data) {
        // Both configs are compared through their panel maps; the RQL request limit manager is
        // updated last, after the new config has been stored.
        final RestrictionsConfig newConfig = new RestrictionsConfigBuilder().importPanelMap(data).build();
        final RestrictionsConfig oldConfig = ServerConfig.getInstance().getRestrictionsConfig();
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        List<SystemChangeEventInfo> events = new RestrictionsConfigController(newConfig.getPanelMap(), userId).getDifferencesComparedTo(oldConfig.getPanelMap());
        ServerConfig.getInstance().setRestrictionsConfig(newConfig);
        SystemChangeEvent.create(events);
        RQLRequestLimitManager.getInstance().updateLimits();
    }

    private void applyBackupEncryptionConfig(Map<String, Object> data) {
        final BackupEncryptionConfig oldConfig = ServerConfig.getInstance().getBackupEncryptionConfig();
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        // Differences are taken against the stored config before the new one built from the panel
        // data replaces it.
        List<SystemChangeEventInfo> events = new BackupEncryptionConfigController(data, userId).getDifferenceComparedTo(oldConfig);
        ServerConfig.getInstance().setBackupEncryptionConfig(new BackupEncryptionConfig(data));
        SystemChangeEvent.create(events);
    }

    private void applyPortsConfig(Map<String, Object> data) {
        // HTTPS darf nicht deaktiviert werden, solange die Web-Services aktiv sind.
        if (!WebServicesConfigUtils.ignoreHttpsRequirementForWebServices()) {
            final boolean oldHTTPS = ServerConfig.getInstance().getPortsConfig().isHttpsEnabled();
            final boolean newHTTPS = (boolean) data.get("httpsEnabled");
            if (oldHTTPS && !newHTTPS && ServerConfig.getInstance().getWebServicesConfig().active()) {
                throw new IllegalUserActionException(UIText.DE("HTTPS kann nicht deaktiviert werden, solange der CalnoLio.Web Server aktiviert ist."));
            }
        }
        final Map<String, Object> oldPortsMap = ServerConfig.getInstance().getPortsConfig().getPanelMap();
        long userId = SessionManager.currentSession().getSessionUser().getObjectID();
        List<SystemChangeEventInfo> events = new PortsConfigController(data, userId).getDifferenceComparedTo(oldPortsMap);
        ServerConfig.getInstance().setPortsConfig(new PortsConfig(data));
        SystemChangeEvent.create(events);
    }

    @NotNull
    private LogbackConfigurable getLogbackConfigurable() {
        // A non-empty stored XML is parsed. Parse errors are logged and, like a null or empty
        // string, lead to the default logging configuration.
        String loggingConfig = ServerConfig.getInstance().getSLFLoggerConfig().getRawLoggingConfig();
        LogbackConfigurable lbc = new LogbackConfigurable();
        LNElement logBackXMLElement = null;
        if (loggingConfig != null && !loggingConfig.isEmpty()) {
            try {
                logBackXMLElement = XMLUtil.transformStringToXMLElement(loggingConfig);
            } catch (Exception e) {
                Logger.fatal(Text.valueOf("Unable to read in custom logging configuration"), e);
            }
            if (logBackXMLElement != null) {
                lbc.initByLNElement(logBackXMLElement);
            } else {
                lbc = SLFLogger.getDefaultLoggingConfigurable();
            }
        } else {
            // der übergebene String ist null oder leer, d.h. default-Logging-Einstellungen
            lbc = SLFLogger.getDefaultLoggingConfigurable();
        }
        return lbc;
    }

    private LogLevel getRootLogLevel() {
        LogbackConfigurable lbc = getLogbackConfigurable();
        // WARN is used when the configuration has no root element or the root has no level.
        if (lbc.getLogbackRoot() == null || lbc.getLogbackRoot().getLogLevel() == null) {
            // default-Einstellung (falls kein Root-Level gefunden wird)
            return LogLevel.WARN;
        } else {
            return lbc.getLogbackRoot().getLogLevel();
        }
    }

    /**
     * Setzt den Level des Root-Loggers und speichert die geänderte Logging-Konfiguration.
     */
    private void applyRootLogLevel(LogLevel logLevel) {
        // An existing root is reused so its other settings survive; a null level becomes WARN,
        // matching getRootLogLevel.
        LogbackConfigurable lbc = getLogbackConfigurable();
        LogbackRoot logRoot = new LogbackRoot();
        if (logLevel == null) {
            logLevel = LogLevel.WARN;
        }
        if (lbc.getLogbackRoot() != null) {
            logRoot = lbc.getLogbackRoot();
        }
        logRoot.setLogLevel(logLevel);
        lbc.setLogbackRoot(logRoot);
        ILoggerFactory lFactory = LoggerFactory.getILoggerFactory();
        // The live level changes only when SLF4J is bound to logback's LoggerContext; the stored
        // XML is updated in every case.
        if (lFactory instanceof LoggerContext) {
            ((LoggerContext) lFactory).getLogger("ROOT").setLevel(Level.valueOf(logLevel.name()));
        }
        ServerConfig.getInstance().getSLFLoggerConfig().setRawLoggingConfig(XMLUtil.transformXMLElementToString(lbc.getLNElement()));
    }

    /**
     * Holds one service that answered, until all are collected and turned into WebServiceConfig
     * entries.
     */
    private static class WebServiceEntry {
        private final int port;
        private final WebServiceType type;
        private final WebServiceInfo info;

        private WebServiceEntry(int port, @NotNull WebServiceType type, @NotNull WebServiceInfo info) {
            this.port = port;
            this.type = type;
            this.info = info;
        }
    }

}
