/*
 * Handles the requests that any client session may send to the server: backups, download and
 * upload bookkeeping, user and session details, aborting running requests, status texts, ending
 * database user sessions, and reads of server configuration and licensing state. Each handler
 * works on the session of the current request, which it gets from getSession(). Handlers that take
 * a ModelKey call checkDatabaseOfSession first, so a database user session can reach only its own
 * database, while admin sessions can reach any. Files offered to the client go through the
 * session's download manager, which hands back the key the client later uses. Checked database and
 * file errors are wrapped in ServerAccessException.
 */
package com.calnolio.sarah.server.communication.servlet.plain;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.model.customerprogramfile.DatabaseCustomerProgramFileConfigHandler;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;
import com.calnolio.sarah.shared.misc.ModelSessionKey;
import com.calnolio.sarah.shared.misc.SessionInformation;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

/**
 * Server side of {@link GeneralSessionPlainServlet}: the calls every kind of client session may
 * make, whether admin or database user.
 */
public class GeneralSessionPlainServletImpl extends AbstractPlainServlet implements GeneralSessionPlainServlet {

    /** Server part numbers of {@link #executeGetStatus(int)}, as the admin client's status tree uses them. */
    private static final int STATUS_APPLICATION = 1;
    private static final int STATUS_RAM = 2;
    private static final int STATUS_THREAD_POOLS = 3;
    /**
     * The numbering has gaps: numbers not declared here, such as 4 or 8, fall to the default
     * branch and give null.
     */
    private static final int STATUS_SESSION_MANAGER = 5;
    private static final int STATUS_SERVER_CONFIG = 6;
    private static final int STATUS_SERVER = 7;
    private static final int STATUS_CONSOLE = 9;
    private static final int STATUS_IMDB_MANAGER = 23;
    private static final int STATUS_VM_OPTIONS = 24;
    private static final int STATUS_CURRENT_SESSION = 35;
    private static final int STATUS_HEALTH_CHECK_ENABLED = 36;

    public GeneralSessionPlainServletImpl() {
        super();
    }

    /**
     * Writes a backup of the database and offers it for download under the given name, which the
     * client then uses as download key.
     */
    @Override
    public void executeBackupModel(ModelKey modelKey, String asLicence, CipherResult encrypt, boolean pureModelData) throws ServerAccessException {
        // The database check runs before any temporary directory or file is made, so a refused
        // request leaves nothing behind.
        checkDatabaseOfSession(modelKey);
        try {
            // Each call gets its own temporary subdirectory. The backup file stays in it after
            // this method returns, because the download serves it later.
            File tempDir = new File(DefaultTempDirManager.getInstance().createTempSubDir().getDirectoryPathAsString());
            // The backup is written as the anonymous form of the session user. A given cipher must
            // be a LoginSecret. Without one, the standard backup password from the server
            // configuration encrypts the file.
            File backup = BackupRestoreUtils.backupModel(getSession().getSessionUser().getAnonymousUser(), modelKey, tempDir,
                    EmptyStatusListener.INSTANCE, encrypt != null ? (LoginSecret) encrypt : ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword(),
                    pureModelData, BackupRestoreUtils.BackupType.REAL);
            // The caller's name becomes the download key, and the file keeps its own name for the
            // client.
            getClientSession().getDownloadManager().createDownload(asLicence, backup, backup.getName(), true);
        } catch (DatabaseException | DatabaseAccessException | IOException e) {
            // Database and I/O failures reach the client as ServerAccessException, and nothing is
            // registered for download.
            throw new ServerAccessException(e);
        }
    }

    /**
     * @return whether the database of this session is opened for reading only; false for sessions
     *         without a database
     */
    @Override
    public boolean executeIsReadOnlyDatabase() {
        // Admin sessions have no database of their own, so they always get false here.
        if (!(getSession() instanceof DatabaseUserSession)) {
            return false;
        }
        ModelKey modelKey = ((DatabaseUserSession) getSession()).getModelKey();
        // If the database of the session no longer exists, the result is false and getDatabase is
        // never called for it.
        return IMDBManager.instance().existsDatabase(modelKey) && IMDBManager.instance().getDatabase(modelKey).getConfig().getDatabaseType() == DatabaseType.READ;
    }

    @NotNull
    @Override
    public FileInfo executeGetDownloadFileInfo(String stageKey) throws ServerAccessException {
        FileInfo info = getClientSession().getDownloadManager().getFileInfo(stageKey);
        // A missing entry becomes an error with the key in its text, which is what lets this
        // method keep its @NotNull result.
        if (info == null) {
            throw new ServerAccessException((Data) Text.safeValueOf("No download for key '" + stageKey + "'."));
        }
        return info;
    }

    @Override
    public String executeGetUserName() {
        return getSession().getSessionUser().getName().toString();
    }

    @Override
    public IdentifiableView executeGetUser() {
        return getSession().getSessionUser().createTreeDataNode();
    }

    @Override
    public void executeRemoveDownloadKey(String key) {
        getClientSession().getDownloadManager().removeDownloadContainer(key);
    }

    @Override
    public void executeRemoveUploadKey(String key) {
        getClientSession().getUploadManager().removeAndDestroyUploadKey(key);
    }

    @NotNull
    @Override
    public SessionInformation executeGetSessionInformation() {
        Session session = getSession();
        // Admin sessions get admin information; every other session is treated as a database user
        // session.
        if (session instanceof LNSASession) {
            return SessionInformation.createForAdminSession(session.getSessionUser());
        }
        // A session without a security manager gets a null permission store instead of failing.
        return SessionInformation.createForDatabaseUserSession(session.getSessionUser(),
                session.getSecurityManager() == null ? null : session.getSecurityManager().getPermissionStore());
    }

    @Override
    public void executeAbortServletRequest(@NotNull Set<UUID> uuid, @NotNull TransactionCancelCause cause) {
        // The cast in getClientSession means every session that serves these calls must be a
        // CalnoLioClientSession.
        CalnoLioClientSession session = getClientSession();
        // Every id gets the same cancel cause; an empty set does nothing.
        for (UUID requestID : uuid) {
            session.abortServletRequest(requestID, cause);
        }
    }

    @Override
    public void executeResetAutoAbortTime(@NotNull Set<UUID> requests, int abortTime) {
        CalnoLioClientSession session = getClientSession();
        // The abort time is passed on unchanged to each request of this session.
        for (UUID requestID : requests) {
            session.resetAutoAbortTime(requestID, abortTime);
        }
    }

    /**
     * @param port the number of the server part, see the STATUS_ constants
     * @return its status text, null for an unknown number
     */
    @Override
    public String executeGetStatus(int port) {
        // Each declared number maps to one block of text, built from the live values at the time
        // of the call.
        switch (port) {
            case STATUS_APPLICATION:
                // Uptime is in milliseconds and integer-divided, so 90500 ms shows as "90 s".
                return "Uptime: " + ManagementFactory.getRuntimeMXBean().getUptime() / 1000 + " s\n"
                        + "Version: " + VersionService.getSoftwareVersion() + "\n";
            case STATUS_RAM: {
                Runtime runtime = Runtime.getRuntime();
                // Each value is integer-divided to whole megabytes, and "used" is total minus
                // free. For example, a total of 512 MB and 128 MB free shows "used: 384 MB".
                long mb = 1024L * 1024L;
                return "max: " + runtime.maxMemory() / mb + " MB\n"
                        + "total: " + runtime.totalMemory() / mb + " MB\n"
                        + "free: " + runtime.freeMemory() / mb + " MB\n"
                        + "used: " + (runtime.totalMemory() - runtime.freeMemory()) / mb + " MB\n";
            }
            case STATUS_THREAD_POOLS:
                return "threads: " + ManagementFactory.getThreadMXBean().getThreadCount() + "\n"
                        + "peak: " + ManagementFactory.getThreadMXBean().getPeakThreadCount() + "\n";
            case STATUS_SESSION_MANAGER: {
                // The count line comes first, then one status line per session. The count and the
                // list are read separately from the session manager.
                StringBuilder result = new StringBuilder(SessionManager.instance().getSessionCount() + " sessions\n");
                for (Session session : SessionManager.instance().getAllSessions()) {
                    result.append(session.getStatus()).append('\n');
                }
                return result.toString();
            }
            case STATUS_SERVER_CONFIG: {
                ServerConfig config = ServerConfig.getInstance();
                String imdbDir = config.getIMDBDirPath();
                return "Server: " + config.getServerName() + "\n"
                        + "Address: " + config.getHttpHost() + "\n"
                        + "Started: " + config.getServerStartTime() + "\n"
                        + "Successful starts: " + config.getSuccessfulStartCount() + "\n"
                        + "Configuration: " + config.getSarahConfigUUID() + "\n"
                        + "Database directory: " + (imdbDir == null || imdbDir.isEmpty() ? "standard" : imdbDir) + "\n"
                        + "Check model version: " + config.isCheckModelVersion() + "\n";
            }
            case STATUS_SERVER:
                // getInstance is reached only when the Jetty server is available; otherwise the
                // text is "not started".
                return JettyServerManager.isAvailable() ? JettyServerManager.getInstance().getStatus() : "not started";
            case STATUS_CONSOLE:
                return SarahConsole.getInstance().getStatus();
            case STATUS_IMDB_MANAGER: {
                StringBuilder result = new StringBuilder();
                // One line per known model key with its number of database user sessions. A
                // blocked login adds one last line.
                for (ModelKey modelKey : IMDBManager.instance().getModelKeys()) {
                    result.append(modelKey).append(": ")
                            .append(SessionManager.instance().getDatabaseUserSessionCount(modelKey)).append(" sessions\n");
                }
                result.append(IMDBManager.instance().isBlocked() ? "login blocked\n" : "");
                return result.toString();
            }
            case STATUS_VM_OPTIONS:
                // One JVM input argument per line; with no arguments the result is an empty
                // string.
                return String.join("\n", ManagementFactory.getRuntimeMXBean().getInputArguments());
            case STATUS_CURRENT_SESSION:
                return getSession().getStatus();
            case STATUS_HEALTH_CHECK_ENABLED:
                return String.valueOf(ServerConfig.getInstance().getHealthCheckConfig().getGeneralConfig().getEnableHealthCheckPlugin());
            default:
                return null;
        }
    }

    @Override
    public void executeKillModelSession(ModelSessionKey sessionKey) throws ServerAccessException {
        // An unknown or already removed session is ignored without an error.
        DatabaseUserSession target = SessionManager.instance().getDatabaseUserSession(sessionKey);
        if (target == null) {
            return;
        }
        // only an administrator may end the sessions of other users
        if (!(getSession() instanceof LNSASession)
                && target.getSessionUser().getObjectID() != getSession().getSessionUser().getObjectID()) {
            throw new ServerAccessException(UIText.DE("Sie dürfen nur Ihre eigenen Sitzungen beenden!"));
        }
        // The target session is removed with CANCELLED_BY_USER as the cancel cause.
        SessionManager.instance().removeSession(target.getSessionID(), TransactionCancelCause.CANCELLED_BY_USER);
    }

    @Override
    public void executeKillModelSessions(List<ModelSessionKey> sessionKeys) throws ServerAccessException {
        // Keys are handled in list order. The first refused key throws and stops the loop, so
        // sessions before it are already ended and later ones are not.
        for (ModelSessionKey key : sessionKeys) {
            executeKillModelSession(key);
        }
    }

    @Override
    public boolean executeIsLoginBlocked() {
        return IMDBManager.instance().isBlocked();
    }

    @Override
    public void executeDestroyDataModel(DataModelGeneratorParameter param) {
        getClientSession().destroyDataModel(param);
    }

    @Override
    public String executeGetConfiguredEricService() {
        return ServerConfig.getInstance().getEricServiceConfig().getConfiguredEricService();
    }

    @Override
    public boolean executeIsLocalEricServiceEnabled() {
        return ServerConfig.getInstance().getEricServiceConfig().isEricServiceEnabled();
    }

    /**
     * Only reads the state; all checks of the licence stay with {@link LicenseController}.
     */
    @Override
    public LicensingState executeGetLicensingState() {
        return LicenseController.getInstance().getLicensingState();
    }

    @NotNull
    @Override
    public List<DatabaseCustomerProgramFileContainer> executeGetCustomerProgramFileList(@NotNull ModelKey modelKey) throws ServerAccessException {
        // This check keeps a database user session from listing the program files of another
        // database.
        checkDatabaseOfSession(modelKey);
        try {
            return DatabaseCustomerProgramFileConfigHandler.loadFromConfig(modelKey);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * @param original whether the file as uploaded is wanted; the server keeps only that one, so
     *                 both give the same file
     * @return the download key of the file
     */
    @NotNull
    @Override
    public String executeGetCustomerProgramFile(@NotNull CustomerProgramFileName customerProgramFileName, boolean original) throws ServerAccessException {
        try {
            // A file that is not configured on the server gives a null file. The error then names
            // the file by its view name.
            File file = ServerConfig.getInstance().getCustomerProgramConfig().getFile(customerProgramFileName);
            if (file == null) {
                throw new ServerAccessException(UIText.textDE("Die Datei '%1' ist auf dem Server nicht verfügbar!")
                        .param("%1", Text.safeValueOf(customerProgramFileName.getViewFileName())).build());
            }
            // The unique file name becomes the download's file name, and the key returned by the
            // download manager goes back to the client.
            return getClientSession().getDownloadManager().createDownload(file, customerProgramFileName.getUniqueFileName(), false);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }

    @NotNull
    @Override
    public SoftwareVersion executeGetSoftwareVersion() {
        return VersionService.getSoftwareVersion();
    }

    @Override
    public boolean executeIsAllowedAdminLinkCreation() {
        return ServerConfig.getInstance().getLNLPApplicationsConfig().allowAdminLinkCreation();
    }

    @Override
    public boolean executeIsAllowedClientLinkCreation() {
        return ServerConfig.getInstance().getLNLPApplicationsConfig().allowClientLinkCreation();
    }

    @Override
    public int executeNumberOfStageLogFilesToKeep() {
        return ServerConfig.getInstance().getLogConfig().getRetainedStageLogFiles();
    }

    @NotNull
    private CalnoLioClientSession getClientSession() {
        // This is an unchecked cast of the request's session; every session reaching this servlet
        // must be a CalnoLioClientSession.
        return (CalnoLioClientSession) getSession();
    }

    /**
     * A database user session may only reach its own database; admin sessions reach all.
     */
    private void checkDatabaseOfSession(@NotNull ModelKey modelKey) throws ServerAccessException {
        Session session = getSession();
        // Only database user sessions are restricted, and the keys are compared with equals. Any
        // other session, such as an admin session, passes for every key.
        if (session instanceof DatabaseUserSession && !modelKey.equals(((DatabaseUserSession) session).getModelKey())) {
            throw new ServerAccessException(UIText.textDE("Kein Zugriff auf die Datenbank '%1'!")
                    .param("%1", Text.safeValueOf(modelKey.toString())).build());
        }
    }
}
