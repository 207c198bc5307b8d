/*
 * Declares the servlet interface keyed 422 behind the IMDB panel. Some calls read panel data,
 * class statistics, memory figures, node children and logged transactions. Others load, release,
 * rename, block, reset or garbage-collect databases, or update the directory path and memory view
 * settings. Databases are addressed by ModelKey in some calls and by ModuleKey in others, so
 * callers must pass the key type each signature names. Every method is marked @Execute, has a
 * distinct method key and may throw ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.lisa.log.ServerMemoryData;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.widgets.memorychart.MemoryUsageProvider;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.container.imdb.ClassStatisticContainer;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;
import com.calnolio.sarah.shared.container.imdb.IMDBNode;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.util.List;
import java.util.Map;

import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.util.TransactionMetaData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(422)
public interface IMDBPanelPlainServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    /**
     * Overloaded with the ModelSessionKey variant under key 75. This one takes no argument and
     * uses key 67, and both promise a non-null String-to-Object map.
     */
    @Execute
    @MethodKey(67)
    @NotNull
    Map<String, Object> executeGetPanelData() throws ServerAccessException;

    @Execute
    @MethodKey(79)
    void executeCancelTransaction(ModuleKey name, int transactionToCancel) throws ServerAccessException;

    @Execute
    @MethodKey(80)
    void executeRenameDatabase(ModelKey oldDBName, ModelKey newDBName) throws ServerAccessException;

    @Execute
    @MethodKey(81)
    void executeLoadDatabase(ModelKey dbName, boolean update) throws ServerAccessException;

    @Execute
    @MethodKey(82)
    void executeReleaseDatabases(List<ModelKey> dbNames) throws ServerAccessException;

    /**
     * Here dbName is a ModuleKey, not the ModelKey taken by load, rename and release. The state is
     * the DatabaseBlockState type nested in IMDBContainer.
     */
    @Execute
    @MethodKey(83)
    void executeSetBlockState(ModuleKey dbName, IMDBContainer.DatabaseBlockState blockState) throws ServerAccessException;

    @Execute
    @MethodKey(89)
    void executeResetDatabaseTillTransaction(ModuleKey dbName, int transactionNumber) throws ServerAccessException;

    @Execute
    @MethodKey(90)
    void executeGarbageCollection() throws ServerAccessException;

    @Execute
    @MethodKey(66)
    Map<String, ClassStatisticContainer> executeGetClassStatistics(ModuleKey moduleKey)throws ServerAccessException;

    @Execute
    @MethodKey(69)
    void executeUpdateIMDBDirPath(String newPath) throws ServerAccessException;

    @Execute
    @MethodKey(70)
    void executeUpdateIMDBMemoryViewConfig(boolean change, String newConfig) throws ServerAccessException;

    @Execute
    @MethodKey(71)
    MemoryUsageProvider executeGetMemoryUsageProvider() throws ServerAccessException;

    /**
     * Returns the same List<ServerMemoryData> type as executeGetMemorySnapshot, but under key 72
     * rather than 85, and neither promises non-null.
     */
    @Execute
    @MethodKey(72)
    List<ServerMemoryData> executeGetMemoryUsages() throws ServerAccessException;

    /**
     * May return null, so callers must check the map before reading panel entries for that
     * ModelKey. executeUpdatePanelData writes a map of the same String-to-Object shape back.
     */
    @Execute
    @MethodKey(73)
    @Nullable
    Map<String, Object> executeGetDatabasePanelData(ModelKey key) throws ServerAccessException;

    /**
     * Takes the databases as a ModelKey array, whereas executeReleaseDatabases takes a
     * List<ModelKey>.
     */
    @Execute
    @MethodKey(74)
    @NotNull
    Map<String, Object> executeGetActionInformations(ModelKey[] dbs) throws ServerAccessException;

    @Execute
    @MethodKey(75)
    @NotNull
    Map<String, Object> executeGetPanelData(ModelSessionKey customModelSessionKey) throws ServerAccessException;

    @Execute
    @MethodKey(76)
    void executeUpdatePanelData(ModelKey db, Map<String, Object> panelData) throws ServerAccessException;

    @Execute
    @MethodKey(77)
    String executeGetDotFile(ModuleKey key) throws ServerAccessException;

    /**
     * Children are looked up by the int parentLnid inside the module, and the call also takes a
     * list of Integer transition types. The returned list is promised non-null.
     */
    @Execute
    @MethodKey(84)
    @NotNull
    List<IMDBNode> executeGetChildren(ModuleKey dbName, int parentLnid, List<Integer> transitionTypes) throws ServerAccessException;

    @Execute
    @MethodKey(85)
    List<ServerMemoryData> executeGetMemorySnapshot() throws ServerAccessException;

    /**
     * Returns a boxed Long promised non-null, so unboxing it cannot throw a NullPointerException
     * as long as the promise holds. recursive is a plain flag beside the selected node ids.
     */
    @Execute
    @MethodKey(86)
    @NotNull
    Long executeGetCalculatedSize(ModuleKey dbName, List<Integer> selectedNodes, boolean recursive) throws ServerAccessException;

    @Execute
    @MethodKey(87)
    @NotNull
    SimpleTableReport executeGetUsagesReport(ModuleKey dbName, List<Integer> selectedNodes) throws ServerAccessException;

    @Execute
    @MethodKey(88)
    List<TransactionMetaData> executeGetLoggedTransactions(ModuleKey dbName) throws ServerAccessException;

    /**
     * Returns the number of dbs
     *
     * @return number of dbs
     */
    @Execute
    @MethodKey(91)
    int executeGetDatabaseCount() throws ServerAccessException;

    /**
     * Returns amount of currently loaded databases
     *
     * @return number of loaded dbs
     */
    @Execute
    @MethodKey(92)
    int executeGetLoadedDatabaseCount() throws ServerAccessException;

    @Execute
    @MethodKey(93)
    @NotNull
    IMDBContainer executeGetIMDBContainer(ModuleKey moduleKey) throws ServerAccessException;

}
