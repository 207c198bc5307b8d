/*
 * Declares the admin servlet interface keyed 2091 as a flat set of separate calls, and like the
 * other admin interfaces it extends PackagedResponseServlet and LNSASessionRequiredServlet. Every
 * method is marked @Execute, carries a method key unique within this interface and may throw
 * ServerAccessException. The calls cover fact locking, session notifications, login blocking, log
 * files and log entries, and database restore, re-import and deletion. They also cover update
 * checks and installs, licensing and installation data, stored passwords, server info and
 * properties, ERIC jars, web service ports and program descriptors.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.LegacyCipherResult;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;
import com.calnolio.sarah.shared.misc.ModelSessionKey;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;
import com.calnolio.sarah.shared.webservice.WebServiceType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ln.base_data.Data;
import ln.base_log.LogEntryIF;
import ln.imdb.DatabaseType;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(2091)
public interface AdminSessionPlainServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    @Execute
    @MethodKey(463)
    void executeShowDatabaseDirectoryInExplorer() throws ServerAccessException;

    /**
     * Lock and unlock take the same fact and user key pair. UUID here is java.util.UUID, not the
     * ln.base_data.other.UUID used by TaskManagementPlainServlet.
     */
    @Execute
    @MethodKey(487)
    void executeLockFact(@NotNull Data fact, @NotNull UUID userKey) throws ServerAccessException;

    @Execute
    @MethodKey(488)
    void executeUnlockFact(@NotNull Data fact, @NotNull UUID userKey) throws ServerAccessException;

    @Execute
    @MethodKey(556)
    void executeSendNotification(@NotNull Data notificationData, @NotNull ModelSessionKey key) throws ServerAccessException;

    /**
     * Sends one notificationData to a whole list of session keys under key 6308.
     * executeSendNotification sends to a single key under 556, and
     * executeSendNotificationToAllSessions names no keys at all.
     */
    @Execute
    @MethodKey(6308)
    void executeSendNotifications(@NotNull Data notificationData, @NotNull List<ModelSessionKey> keys) throws ServerAccessException;

    @Execute
    @MethodKey(557)
    boolean executeGetIsModelNameAvailable(ModelKey modelKey) throws ServerAccessException;

    /**
     * Unblocking needs no argument, while executeBlockLogin must be given a non-null Data block
     * message.
     */
    @Execute
    @MethodKey(562)
    void executeUnblockLogin() throws ServerAccessException;

    @Execute
    @MethodKey(558)
    boolean executeImportDatabasesWithoutServerUpLoadInIDE() throws ServerAccessException;

    @Execute
    @MethodKey(560)
    void executeSendNotificationToAllSessions(@NotNull Data notificationData) throws ServerAccessException;

    @Execute
    @MethodKey(561)
    void executeBlockLogin(@NotNull Data blockMessage) throws ServerAccessException;

    @Execute
    @MethodKey(501)
    @NotNull
    List<String> executeGetAvailableLogFiles() throws ServerAccessException;

    @Execute
    @MethodKey(502)
    @NotNull
    String executeDownloadLogFile(String sourceLog) throws ServerAccessException;

    @Execute
    @MethodKey(5629)
    @NotNull
    String executeDownloadStageLogEntries() throws ServerAccessException;

    @Execute
    @MethodKey(523)
    void executeAbortDownload(String downloadId) throws ServerAccessException;

    @Execute
    @MethodKey(528)
    @NotNull
    TreeDataNode executeReImportDatabase(ModelKey model) throws ServerAccessException;

    /**
     * The result groups Data entries by UpdateInfoMessageUtil.UpdateInfoMessageType, so each
     * message type maps to its own list. Besides the local file name and model key, the call takes
     * a createEmptyFile flag, a CipherResult password and a DatabaseType, none of them annotated
     * for nullness.
     */
    @Execute
    @MethodKey(566)
    @NotNull
    Map<UpdateInfoMessageUtil.UpdateInfoMessageType, List<Data>> executeRestoreModel(String localFileName, ModelKey modelKey, boolean createEmptyFile, CipherResult password, DatabaseType dbtype) throws ServerAccessException;

    @Execute
    @MethodKey(567)
    void executeRestartSarah() throws ServerAccessException;

    /**
     * Only host is promised non-null here and updateInfo carries no annotation.
     * executeStartUpdateByAdministrator, by contrast, requires both its UpdateInfo and its
     * prepared package location.
     */
    @Execute
    @MethodKey(568)
    @NotNull
    Data executeUpdateSarah(UpdateInfo updateInfo, @NotNull HTTPHost host) throws ServerAccessException;

    @Execute
    @MethodKey(569)
    @NotNull
    List<String> executeStartUpdateByAdministrator(@NotNull UpdateInfo updateInfo, @NotNull String preparedPackageLocation) throws ServerAccessException;

    /**
     * Takes the download details as a plain String-to-String map. Unlike the void
     * executePreparedUpdate and executeAbortUpdate beside it, it returns a Data value with no
     * nullness promise.
     */
    @Execute
    @MethodKey(2158)
    Data executeUpdate(Map<String, String> downloadInfo) throws ServerAccessException;

    @Execute
    @MethodKey(2160)
    void executePreparedUpdate() throws ServerAccessException;

    @Execute
    @MethodKey(2159)
    void executeAbortUpdate() throws ServerAccessException;

    /**
     * The three executeClearLogEntries overloads share one name but carry separate method keys
     * 578, 579 and 580. They take no argument, a severity String, or a list of entries.
     */
    @Execute
    @MethodKey(578)
    void executeClearLogEntries() throws ServerAccessException;

    @Execute
    @MethodKey(579)
    void executeClearLogEntries(String severity) throws ServerAccessException;

    /**
     * The wildcard lets callers pass a list typed with any LogEntryIF subtype, which a plain
     * List<LogEntryIF> parameter would refuse.
     */
    @Execute
    @MethodKey(580)
    void executeClearLogEntries(List<? extends LogEntryIF> logEntries) throws ServerAccessException;

    @Execute
    @MethodKey(583)
    void executeApplyLicense(@NotNull LicensingResult licInfo) throws ServerAccessException;

    @Execute
    @MethodKey(2188)
    void executeDeactivateInstallation() throws ServerAccessException;

    @Execute
    @MethodKey(2187)
    String executeReadActivationCode() throws ServerAccessException;

    @Execute
    @MethodKey(2203)
    String executeReadUpdateID() throws ServerAccessException;

    @Execute
    @MethodKey(2205)
    void executeUnblockAfterUpdate(@NotNull LicensingResult licensingResult) throws ServerAccessException;

    @Execute
    @MethodKey(2200)
    int executeGetLicenseRevision() throws ServerAccessException;

    @Execute
    @MethodKey(2186)
    @NotNull
    InstallationInfo executeReadInstallationInfo() throws ServerAccessException;

    /**
     * Both stored-password reads may return null. Callers must check before using this
     * CipherResult or the LegacyCipherResult from executeGetLegacyStandardPassword.
     */
    @Execute
    @MethodKey(564)
    @Nullable
    CipherResult executeGetStandardPassword() throws ServerAccessException;

    @Execute
    @MethodKey(565)
    @Nullable
    LegacyCipherResult executeGetLegacyStandardPassword() throws ServerAccessException;

    @Execute
    @MethodKey(2250)
    LicensingState executeLicenseRefresh() throws ServerAccessException;

    /**
     * The returned list itself may be null, so callers must check for null before iterating.
     * executeAbortCheckForSarahUpdate is the matching void cancel call.
     */
    @Execute
    @MethodKey(570)
    @Nullable
    List<UpdateInfo> executeCheckForSarahUpdate(@NotNull HTTPHost host) throws ServerAccessException;

    @Execute
    @MethodKey(571)
    void executeAbortCheckForSarahUpdate() throws ServerAccessException;

    @Execute
    @MethodKey(572)
    void executeShutDownSarah() throws ServerAccessException;

    /**
     * Values travel as plain Object under a String key, so callers must cast the result.
     * executeSetServerInfo takes the same key-and-Object shape and demands that both are non-null.
     */
    @Execute
    @MethodKey(574)
    Object executeGetServerInfo(@NotNull String key) throws ServerAccessException;

    @Execute
    @MethodKey(2251)
    void executeClearLegacyLicenseSerialIds() throws ServerAccessException;

    @Execute
    @MethodKey(575)
    void executeSetServerInfo(@NotNull String key, @NotNull Object data) throws ServerAccessException;

    @Execute
    @MethodKey(581)
    boolean executeIsHealthCheckConfigurable() throws ServerAccessException;

    @Execute
    @MethodKey(3457)
    void executeSetHealthCheckConfigurable(boolean canConfigure) throws ServerAccessException;

    /**
     * Reads by a non-null String key but returns a BrowserSettings object with no nullness
     * promise.
     */
    @Execute
    @MethodKey(554)
    BrowserSettings executeGetSarahProperty(@NotNull String key) throws ServerAccessException;

    @Execute
    @MethodKey(555)
    void executeDeleteDatabase(ModelKey modelKey) throws ServerAccessException;

    @Execute
    @MethodKey(559)
    boolean executeIsBelongingToHosting() throws ServerAccessException;

    /**
     * Adding jars from an upload key and removing them by name both return a non-null list of
     * EricVersionContainer rather than nothing.
     */
    @Execute
    @MethodKey(602)
    @NotNull
    List<EricVersionContainer> executeReadingAddEricJar(String uploadKey) throws ServerAccessException;

    @Execute
    @MethodKey(603)
    @NotNull
    List<EricVersionContainer> executeRemoveEricJars(List<String> ericJarNames) throws ServerAccessException;

    @Execute
    @MethodKey(2204)
    Collection<ModuleKey> executeGetModuleKeys(ModelKey modelKey) throws ServerAccessException;

    @Execute
    @MethodKey(6199)
    void executeUpdateWebServicesConfig(boolean webServicesActive, @NotNull Map<WebServiceType, @Nullable Integer> webServicesPortMap) throws ServerAccessException;

    @Execute
    @MethodKey(6457)
    @NotNull
    SimpleTableReport executeCreateProgramDescriptorsOverview() throws ServerAccessException;

    /**
     * The descriptor is passed by its file name as a String, unlike the ModelKey parameters
     * elsewhere in this interface.
     */
    @Execute
    @MethodKey(6421)
    void executeDeleteUpdateProgramDescriptor(@NotNull String fileName) throws ServerAccessException;

}
