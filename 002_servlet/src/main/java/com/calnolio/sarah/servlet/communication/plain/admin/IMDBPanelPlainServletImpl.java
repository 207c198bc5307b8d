package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.lisa.log.ServerMemoryData;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.widgets.memorychart.MemoryUsageProvider;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.model.util.TransactionLogUtil;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.ClassStatisticContainer;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;
import com.calnolio.sarah.shared.container.imdb.IMDBNode;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.imdb.Database;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseStates;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.util.TransactionMetaData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The databases of the server as the administrator client shows them: their state, transactions,
 * memory and content, and the actions on them.
 */
public class IMDBPanelPlainServletImpl extends AbstractPlainServlet implements IMDBPanelPlainServlet
{
    @NotNull
    @Override
    public Map<String, Object> executeGetPanelData()
    {
        final Map<String, Object> panelData = new HashMap<>();
        panelData.put("databaseCount", executeGetDatabaseCount());
        panelData.put("loadedDatabaseCount", executeGetLoadedDatabaseCount());
        panelData.put("imdbDirPath", ServerConfig.getInstance().getIMDBDirPath());
        panelData.put("serverBlocked", IMDBManager.instance().isBlocked());
        return panelData;
    }

    @Override
    public void executeCancelTransaction(final ModuleKey name, final int transactionToCancel) throws ServerAccessException
    {
        getIMDB(name).cancelTransaction(transactionToCancel);
    }

    @Override
    public void executeRenameDatabase(final ModelKey oldDBName, final ModelKey newDBName) throws ServerAccessException
    {
        try
        {
            IMDBManager.instance().renameDatabase(oldDBName, newDBName);
        }
        catch (final DatabaseException e)
        {
            throw new ServerAccessException(e);
        }
    }

    /**
     * With update, the database is imported again from its files before it is loaded.
     */
    @Override
    public void executeLoadDatabase(final ModelKey dbName, final boolean update) throws ServerAccessException
    {
        try
        {
            if (update)
            {
                DatabaseUtils.reImportDatabase(dbName, getAnonymousUser());
            }
            for (final Object imdb : IMDBManager.instance().getAllIMDBs(dbName))
            {
                DatabaseUtils.loadIMDBForExecution((ModuleIMDB) imdb);
            }
        }
        catch (final Exception e)
        {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executeReleaseDatabases(final List<ModelKey> dbNames) throws ServerAccessException
    {
        try
        {
            for (final ModelKey dbName : dbNames)
            {
                DatabaseUtils.releaseDatabase(dbName);
            }
        }
        catch (final Exception e)
        {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executeSetBlockState(final ModuleKey dbName, final IMDBContainer.DatabaseBlockState blockState) throws ServerAccessException
    {
        // The client's block states have the same names as those of the database.
        getIMDB(dbName).setBlockState(DatabaseStates.DatabaseBlockState.valueOf(blockState.name()));
    }

    @Override
    public void executeResetDatabaseTillTransaction(final ModuleKey dbName, final int transactionNumber) throws ServerAccessException
    {
        getIMDB(dbName).resetTillTransaction(transactionNumber);
    }

    @Override
    public void executeGarbageCollection()
    {
        System.gc();
    }

    /**
     * The objects of the module counted per class, with their sizes.
     */
    @Override
    public Map<String, ClassStatisticContainer> executeGetClassStatistics(final ModuleKey moduleKey) throws ServerAccessException
    {
        final ModuleIMDB imdb = getIMDB(moduleKey);
        final Map<String, ClassStatisticContainer> statistics = new HashMap<>();
        for (final Object object : imdb.getObjects())
        {
            statistics.computeIfAbsent(object.getClass().getName(), ClassStatisticContainer::new)
                    .addOccurrence(null, imdb.getObjectSize(object));
        }
        return statistics;
    }

    @Override
    public void executeUpdateIMDBDirPath(final String newPath)
    {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            ServerConfig.getInstance().setIMDBDirPath(newPath);
            return null;
        });
    }

    /**
     * The flag tells whether only the daytime highs are shown, the string names the filter of
     * the memory view.
     */
    @Override
    public void executeUpdateIMDBMemoryViewConfig(final boolean change, final String newConfig)
    {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            SystemDatabaseRoot.current().getConfigManager().getPersistentServerConfig().setShowDayTimeHighOnly(change);
            SystemDatabaseRoot.current().getConfigManager().getPersistentServerConfig().setImdbMemoryFilterType(newConfig);
            return null;
        });
    }

    @Override
    public MemoryUsageProvider executeGetMemoryUsageProvider()
    {
        return MemoryUsageManager.instance().createMemoryUsageProvider();
    }

    @Override
    public List<ServerMemoryData> executeGetMemoryUsages()
    {
        return MemoryUsageManager.instance().getMemoryUsages();
    }

    @Nullable
    @Override
    public Map<String, Object> executeGetDatabasePanelData(final ModelKey key)
    {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ServerConfig.getInstance().getDatabaseConfig(key).getPanelData());
    }

    /**
     * Whether all given databases are loaded, unloaded, idle and unused by sessions, and whether
     * they can be exported.
     */
    @NotNull
    @Override
    public Map<String, Object> executeGetActionInformations(final ModelKey[] dbs) throws ServerAccessException
    {
        boolean areLoaded = true;
        boolean areUnloaded = true;
        boolean areIdle = true;
        boolean areUnused = true;
        for (final ModelKey db : dbs)
        {
            final Database database = getDatabase(db);
            areLoaded &= database.isLoaded();
            areUnloaded &= !database.isLoaded();
            areIdle &= !database.isBusy();
            areUnused &= !SessionManager.instance().getAllDatabaseUserSessions(db).hasNext();
        }
        final Map<String, Object> informations = new HashMap<>();
        informations.put("areLoaded", areLoaded);
        informations.put("areUnloaded", areUnloaded);
        informations.put("areIdle", areIdle);
        informations.put("areUnused", areUnused);
        informations.put("areExportsPossible", areIdle);
        return informations;
    }

    /**
     * The name of the session's user and the state of the session.
     */
    @NotNull
    @Override
    public Map<String, Object> executeGetPanelData(final ModelSessionKey customModelSessionKey)
    {
        final Map<String, Object> panelData = new HashMap<>();
        final Session session = SessionManager.instance().getSession(customModelSessionKey.getSessionID());
        panelData.put("name", customModelSessionKey.getUser().getName());
        panelData.put("status", session == null ? "" : session.getStatus());
        return panelData;
    }

    @Override
    public void executeUpdatePanelData(final ModelKey db, final Map<String, Object> panelData)
    {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            ServerConfig.getInstance().getDatabaseConfig(db).setPanelData(panelData);
            return null;
        });
    }

    @Override
    public String executeGetDotFile(final ModuleKey key) throws ServerAccessException
    {
        return getIMDB(key).createDotFile();
    }

    @NotNull
    @Override
    public List<IMDBNode> executeGetChildren(final ModuleKey dbName, final int parentLnid, final List<Integer> transitionTypes) throws ServerAccessException
    {
        return getIMDB(dbName).getChildNodes(parentLnid, transitionTypes);
    }

    /**
     * The memory usage is measured now and then returned with the earlier measurements.
     */
    @Override
    public List<ServerMemoryData> executeGetMemorySnapshot()
    {
        MemoryUsageManager.instance().checkLogMemoryUsage(false);
        return MemoryUsageManager.instance().getMemoryUsages();
    }

    @NotNull
    @Override
    public Long executeGetCalculatedSize(final ModuleKey dbName, final List<Integer> selectedNodes, final boolean recursive) throws ServerAccessException
    {
        return getIMDB(dbName).calculateSize(selectedNodes, recursive);
    }

    @NotNull
    @Override
    public SimpleTableReport executeGetUsagesReport(final ModuleKey dbName, final List<Integer> selectedNodes) throws ServerAccessException
    {
        return getIMDB(dbName).createUsagesReport(selectedNodes);
    }

    @Override
    public List<TransactionMetaData> executeGetLoggedTransactions(final ModuleKey dbName) throws ServerAccessException
    {
        try
        {
            return TransactionLogUtil.getLoggedTransactions(dbName);
        }
        catch (final DatabaseException e)
        {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public int executeGetDatabaseCount()
    {
        return IMDBManager.instance().getModelKeys().size();
    }

    @Override
    public int executeGetLoadedDatabaseCount()
    {
        int count = 0;
        for (final Database database : IMDBManager.instance().getAllDatabases())
        {
            if (database.isLoaded())
            {
                count++;
            }
        }
        return count;
    }

    @NotNull
    @Override
    public IMDBContainer executeGetIMDBContainer(final ModuleKey moduleKey) throws ServerAccessException
    {
        return getIMDB(moduleKey).createIMDBContainer();
    }

    private static ModuleIMDB getIMDB(final ModuleKey moduleKey) throws ServerAccessException
    {
        try
        {
            return IMDBManager.instance().getIMDB(moduleKey);
        }
        catch (final DatabaseException e)
        {
            throw new ServerAccessException(e);
        }
    }

    private static Database getDatabase(final ModelKey modelKey) throws ServerAccessException
    {
        try
        {
            return IMDBManager.instance().getDatabase(modelKey);
        }
        catch (final DatabaseException e)
        {
            throw new ServerAccessException(e);
        }
    }
}
