/*
 * Declares the servlet interface keyed 827 for task management. The configuration is downloaded
 * and uploaded as a raw byte array, and backup status reports come back as
 * BackupStatusReportContainer. Several calls return server directories and the update server URL
 * as non-null Strings, and a job is run by id. A set of connection tests check the update server
 * or a target host by password, by ticket or by redirect resolution. All calls may throw
 * ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.misc.BackupStatusReportContainer;
import com.calnolio.sarah.shared.taskmanagement.JobTestExecutionResult;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(827)
public interface TaskManagementPlainServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    /**
     * The type-use annotation before [] applies to the array itself. The returned byte array is
     * therefore promised non-null, while its byte elements need no such promise.
     */
    @Execute
    @MethodKey(828)
    byte @NotNull [] executeDownloadTaskManagementConfig() throws ServerAccessException;

    /**
     * Takes bytes in the same form the download call returns, again as a non-null array.
     */
    @Execute
    @MethodKey(829)
    void executeUpdateTaskManagementConfig(byte @NotNull [] config) throws ServerAccessException;

    /**
     * The historical report needs a backupDirectory String, while
     * executeGetIntermediateSnapshotReport takes no argument. Both return a non-null container.
     */
    @Execute
    @MethodKey(830)
    @NotNull
    BackupStatusReportContainer executeGetHistoricalBackupStatusReport(String backupDirectory) throws ServerAccessException;

    @Execute
    @MethodKey(5888)
    @NotNull
    BackupStatusReportContainer executeGetIntermediateSnapshotReport() throws ServerAccessException;

    @Execute
    @MethodKey(831)
    @NotNull
    String executeRetrievingUpdateServerUrl() throws ServerAccessException;

    @Execute
    @MethodKey(832)
    @NotNull
    String executeRetrievingStandardBackupDir() throws ServerAccessException;

    @Execute
    @MethodKey(2190)
    @NotNull
    String executeGetProgramDataDirParent() throws ServerAccessException;

    @Execute
    @MethodKey(833)
    @NotNull
    String executeRetrievingLogDir() throws ServerAccessException;

    @Execute
    @MethodKey(834)
    @NotNull
    JobTestExecutionResult executeManually(@NotNull UUID jobId, String clientID) throws ServerAccessException;

    /**
     * alternateHost is marked non-null even when useDefaultUpdateHost is true, so callers pass a
     * String in both cases.
     */
    @Execute
    @MethodKey(835)
    boolean executeUpdateServerConnectionTest(boolean useDefaultUpdateHost, @NotNull String alternateHost) throws ServerAccessException;

    /**
     * Only proxyConfig may be null. The host and database name must always be given.
     */
    @Execute
    @MethodKey(2284)
    HTTPHost executeResolveRedirectHost(@NotNull HTTPHost host, @NotNull String databaseName, @Nullable ProxyConfig proxyConfig) throws ServerAccessException;

    /**
     * Only the target host must be non-null and the proxy may be null. databaseName, userName and
     * loginSecret carry no annotation.
     */
    @Execute
    @MethodKey(838)
    boolean executeConnectionTest(@NotNull HTTPHost targetHost, String databaseName, String userName, CipherResult loginSecret, @Nullable ProxyConfig proxyConfig) throws ServerAccessException;

    /**
     * Replaces the userName and loginSecret of executeConnectionTest with a single ticket String.
     * As there, only targetHost is promised non-null and the proxy may be null.
     */
    @Execute
    @MethodKey(840)
    boolean executeConnectionTestWithKerberos(@NotNull HTTPHost targetHost, String databaseName, String ticket, @Nullable ProxyConfig proxyConfig) throws ServerAccessException;

}
