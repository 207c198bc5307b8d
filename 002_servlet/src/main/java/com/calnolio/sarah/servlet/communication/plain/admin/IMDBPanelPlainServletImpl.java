/*
 * Serves the administrator's database panel. Each execute method answers one client request: it
 * looks up a database or module through IMDBManager, then reads or changes it, and turns the
 * DatabaseExceptions it catches into ServerAccessException for the client. Settings that must hold
 * after a restart are written inside SystemDatabase write accesses, and database configuration is
 * read inside read accesses. The object browser walks a module's object graph: executeGetChildren
 * finds a start object, steps down member indices listed by getMembers inside one read
 * transaction, and builds an IMDBNode per member. State, file and transaction details of a module
 * are collected into an IMDBContainer, and memory figures come from MemoryUsageManager.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.lisa.log.ServerMemoryData;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.RevisionMetaData;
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

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.Database;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseStateManager;
import ln.imdb.DatabaseStates;
import ln.imdb.FileBasedDatabase;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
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
        // Bundles the two counts, the database directory path and whether IMDBManager is blocked
        // into one map, under the keys the client reads. The counts come from this class's own
        // count methods, so the panel shows the same figures as a separate count request would.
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
        // getIMDB reports an unknown module as a ServerAccessException before any cancel is tried.
        // The transaction number is passed on to the module without any check here.
        getIMDB(name).cancelTransaction(transactionToCancel);
    }

    @Override
    public void executeRenameDatabase(final ModelKey oldDBName, final ModelKey newDBName) throws ServerAccessException
    {
        try
        {
            // The manager does the rename; a DatabaseException it throws reaches the client
            // wrapped in a ServerAccessException.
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
            // The re-import must come first so that the modules loaded below are the freshly
            // imported ones; it runs as the servlet's anonymous user.
            if (update)
            {
                DatabaseUtils.reImportDatabase(dbName, getAnonymousUser());
            }
            // Every module IMDB of the database is loaded one after another; the manager hands
            // them out as plain objects, hence the cast.
            for (final Object imdb : IMDBManager.instance().getAllIMDBs(dbName))
            {
                DatabaseUtils.loadIMDBForExecution((ModuleIMDB) imdb);
            }
        }
        catch (final Exception e)
        {
            // Any exception, runtime ones included, becomes a ServerAccessException, so a failure
            // in the re-import or in one load stops the remaining loads.
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void executeReleaseDatabases(final List<ModelKey> dbNames) throws ServerAccessException
    {
        try
        {
            // Databases are released in list order; when one fails, the earlier ones stay released
            // and the later ones are not touched.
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

    /**
     * valueOf throws IllegalArgumentException if a client block state has no database state of the
     * same name.
     */
    @Override
    public void executeSetBlockState(final ModuleKey dbName, final IMDBContainer.DatabaseBlockState blockState) throws ServerAccessException
    {
        // The client's block states have the same names as those of the database.
        getIMDB(dbName).setBlockState(DatabaseStates.DatabaseBlockState.valueOf(blockState.name()));
    }

    /**
     * The database keeps its changes in memory and writes no transaction log, so there is nothing
     * to go back through: the reset is refused, and the admin client shows the refusal.
     */
    @Override
    public void executeResetDatabaseTillTransaction(final ModuleKey dbName, final int transactionNumber) throws ServerAccessException
    {
        // The lookup still runs so that an unknown module is reported as such and not with the
        // refusal below.
        getIMDB(dbName);
        // The refusal names the database and the transaction number through the %1 and %2
        // placeholders.
        throw new ServerAccessException(UIText.textDE(
                "Die Datenbank '%1' führt kein Transaktionsprotokoll und kann daher nicht auf den Stand vor der Transaktion %2 zurückgesetzt werden.")
                .param("%1", dbName.toString()).param("%2", transactionNumber).build());
    }

    @Override
    public void executeGarbageCollection()
    {
        // Only a request to the JVM to collect garbage; the JVM decides whether and how much it
        // collects.
        System.gc();
    }

    /**
     * The objects of the module counted per class, with their sizes.
     */
    @Override
    public Map<String, ClassStatisticContainer> executeGetClassStatistics(final ModuleKey moduleKey) throws ServerAccessException
    {
        // Keys are fully qualified class names; computeIfAbsent creates the container for a class
        // at its first object, and each object then adds its size, so three objects of one class
        // give one entry with three occurrences.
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
        // The config setter writes to the system database, so it has to run inside a write access;
        // the lambda returns null only because the access expects a result.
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
        // Both settings are changed in the same write access on the system database.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            SystemDatabaseRoot.current().getConfigManager().getPersistentServerConfig().setShowDayTimeHighOnly(change);
            SystemDatabaseRoot.current().getConfigManager().getPersistentServerConfig().setImdbMemoryFilterType(newConfig);
            return null;
        });
    }

    @Override
    public MemoryUsageProvider executeGetMemoryUsageProvider()
    {
        // A new provider is created on each request.
        return MemoryUsageManager.instance().createMemoryUsageProvider();
    }

    @Override
    public List<ServerMemoryData> executeGetMemoryUsages()
    {
        // Returns only the measurements already logged; executeGetMemorySnapshot takes a new one
        // first.
        return MemoryUsageManager.instance().getMemoryUsages();
    }

    @Nullable
    @Override
    public Map<String, Object> executeGetDatabasePanelData(final ModelKey key)
    {
        // Reads the stored configuration of the database inside a read access on the system
        // database; the result may be null, as the annotation allows.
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
        // Each flag starts true and is ANDed over all databases, so it ends true only if every
        // database has the property; for an empty array all flags stay true.
        boolean areLoaded = true;
        boolean areUnloaded = true;
        boolean areIdle = true;
        boolean areUnused = true;
        for (final ModelKey db : dbs)
        {
            // An unknown database stops the whole request with a ServerAccessException.
            final Database database = getDatabase(db);
            areLoaded &= database.isLoaded();
            // With one loaded and one unloaded database, areLoaded and areUnloaded both end false.
            areUnloaded &= !database.isLoaded();
            areIdle &= !database.isBusy();
            // A database counts as used as soon as the session iterator for it has any element.
            areUnused &= !SessionManager.instance().getAllDatabaseUserSessions(db).hasNext();
        }
        final Map<String, Object> informations = new HashMap<>();
        informations.put("areLoaded", areLoaded);
        informations.put("areUnloaded", areUnloaded);
        informations.put("areIdle", areIdle);
        informations.put("areUnused", areUnused);
        // Exports are reported possible exactly when every database is idle.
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
        // The session can be gone by now; then the status is empty while the user name still comes
        // from the key.
        final Session session = SessionManager.instance().getSession(customModelSessionKey.getSessionID());
        panelData.put("name", customModelSessionKey.getUser().getName());
        panelData.put("status", session == null ? "" : session.getStatus());
        return panelData;
    }

    /**
     * The settings are stored with the database (its description too), so they hold after a restart.
     */
    @Override
    public void executeUpdatePanelData(final ModelKey db, final Map<String, Object> panelData) throws ServerAccessException
    {
        // The panel settings are first written to the server configuration in the system database.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            ServerConfig.getInstance().getDatabaseConfig(db).setPanelData(panelData);
            return null;
        });
        final Database database = getDatabase(db);
        // Only file-based databases also write their own config file; other databases skip this
        // step.
        if (database instanceof FileBasedDatabase)
        {
            try
            {
                ((FileBasedDatabase) database).storeConfig();
            }
            catch (final IOException e)
            {
                // When this is thrown, the system database has already been updated.
                throw new ServerAccessException(e);
            }
        }
    }

    @Override
    public String executeGetDotFile(final ModuleKey key) throws ServerAccessException
    {
        // An unknown module gives a ServerAccessException; otherwise the module's dot text is
        // returned as it is.
        return getIMDB(key).createDotFile();
    }

    /**
     * The members of an object: its fields, the elements of a collection or array, the entries
     * of a map. The parent is the object with parentLnid (the root for an LNID below the first
     * one); each of the transition types is the index of a member to step into from there, as an
     * earlier answer listed them, so the nodes without an object of their own can be opened too.
     * Past MAX_CHILDREN_COUNT members one fake node tells how many more there are.
     */
    @NotNull
    @Override
    public List<IMDBNode> executeGetChildren(final ModuleKey dbName, final int parentLnid, final List<Integer> transitionTypes) throws ServerAccessException
    {
        final ModuleIMDB imdb = getIMDB(dbName);
        final Transaction txn;
        try
        {
            // All member reads go through this read transaction; the finally block commits it on
            // every path, including the ServerAccessExceptions thrown below.
            txn = imdb.startReadTransaction(Name.valueOf("IMDB children"));
        }
        catch (final DatabaseException e)
        {
            throw new ServerAccessException(e);
        }
        try
        {
            Object parent = null;
            // Numbers below the first LNID a transaction hands out belong to no stored object, so
            // they select the root.
            if (parentLnid < Transaction.getFirstLnid())
            {
                parent = imdb.getRoot();
            }
            else
            {
                // Linear search through every object of the module; the loop does not stop at a
                // match.
                for (final PersistentObject object : imdb.getObjects())
                {
                    if (object._ln_getLNID() == parentLnid)
                    {
                        parent = object;
                    }
                }
                // No object has that LNID: the request fails with a message naming the LNID and
                // the database.
                if (parent == null)
                {
                    throw new ServerAccessException(UIText.textDE("Das Objekt %1 ist nicht in der Datenbank '%2'.")
                            .param("%1", parentLnid).param("%2", dbName.toString()).build());
                }
            }
            // Each step indexes into the members of the current parent in getMembers order; for
            // example the steps [2, 0] take the third member of the start object, then the first
            // member of that.
            for (final Integer step : transitionTypes)
            {
                final List<Map.Entry<String, Object>> members = getMembers(parent, txn);
                // A step outside 0 to size-1 is refused, so any step into a value without members,
                // such as a number or null, fails.
                if (step < 0 || step >= members.size())
                {
                    throw new ServerAccessException(UIText.textDE("Das Objekt hat kein Element %1.").param("%1", step).build());
                }
                parent = members.get(step).getValue();
            }
            final List<Map.Entry<String, Object>> members = getMembers(parent, txn);
            final List<IMDBNode> nodes = new ArrayList<>();
            // At most MAX_CHILDREN_COUNT nodes are built, from the front of the member list.
            for (int i = 0; i < members.size() && i < IMDBNode.MAX_CHILDREN_COUNT; i++)
            {
                final Object value = members.get(i).getValue();
                // Data values are shown as they are; null, persistent objects, collections, maps
                // and arrays show Text.NIL because they are opened as children; any other value is
                // turned into text.
                final Data<?> data = value instanceof Data ? (Data<?>) value
                        : value == null || value instanceof PersistentObject || value instanceof Collection || value instanceof Map || value instanceof Object[]
                        ? Text.NIL : Text.safeValueOf(value);
                // Persistent objects keep their LNID so a later request can start from them; other
                // values get the fake LNID and are reached through the step list. The child count
                // is the value's member count, 0 for plain values.
                nodes.add(new IMDBNode(value instanceof PersistentObject ? ((PersistentObject) value)._ln_getLNID() : IMDBNode.FAKE_NODE_LNID,
                        getMembers(value, txn).size(), value == null ? "" : value.getClass().getName(), members.get(i).getKey(), data));
            }
            // Example: with a limit of 100 and 130 members, 100 nodes are built and one more node
            // reads "30 weitere".
            if (members.size() > IMDBNode.MAX_CHILDREN_COUNT)
            {
                nodes.add(new IMDBNode(IMDBNode.FAKE_NODE_LNID, 0, "", "...",
                        Text.valueOf((members.size() - IMDBNode.MAX_CHILDREN_COUNT) + " weitere")));
            }
            return nodes;
        }
        finally
        {
            // Commit, not rollback, ends the read transaction.
            txn.commit();
        }
    }

    /**
     * Lists the named members of a value in the order the step indices refer to; for collections
     * and maps that is their iteration order. Any other value, null included, has no members.
     */
    private static List<Map.Entry<String, Object>> getMembers(final Object value, final Transaction txn)
    {
        final List<Map.Entry<String, Object>> members = new ArrayList<>();
        if (value instanceof PersistentObject)
        {
            final PersistentObject object = (PersistentObject) value;
            // The iterator yields one value per field, read through the given transaction and
            // matched by position with _ln_getFieldName(i).
            final Iterator<Object> fieldValues = object._ln_getMemberIterator(txn, true);
            for (int i = 0; i < object._ln_getFieldCount(); i++)
            {
                members.add(new AbstractMap.SimpleEntry<>(object._ln_getFieldName(i), fieldValues.next()));
            }
        }
        else if (value instanceof Collection)
        {
            for (final Object element : (Collection<?>) value)
            {
                // Element names are their positions, [0], [1] and so on, taken from the list size
                // before each add.
                members.add(new AbstractMap.SimpleEntry<>("[" + members.size() + "]", element));
            }
        }
        else if (value instanceof Map)
        {
            for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                // Map keys become names through String.valueOf, so a null key shows as "null".
                members.add(new AbstractMap.SimpleEntry<>(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        else if (value instanceof Object[])
        {
            // Only arrays of references match Object[]; primitive arrays fall through and have no
            // members.
            for (final Object element : (Object[]) value)
            {
                members.add(new AbstractMap.SimpleEntry<>("[" + members.size() + "]", element));
            }
        }
        return members;
    }

    /**
     * The memory usage is measured now and then returned with the earlier measurements.
     */
    @Override
    public List<ServerMemoryData> executeGetMemorySnapshot()
    {
        // The measurement must come before the read, or the new figure would be missing from the
        // list.
        MemoryUsageManager.instance().checkLogMemoryUsage(false);
        return MemoryUsageManager.instance().getMemoryUsages();
    }

    @NotNull
    @Override
    public Long executeGetCalculatedSize(final ModuleKey dbName, final List<Integer> selectedNodes, final boolean recursive) throws ServerAccessException
    {
        // The module computes the size of the selected nodes; the recursive flag is passed on to
        // it.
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
            // Reads the logged transactions of the module; a DatabaseException becomes a
            // ServerAccessException.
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
        // Counts every model key known to the manager, whether loaded or not.
        return IMDBManager.instance().getModelKeys().size();
    }

    @Override
    public int executeGetLoadedDatabaseCount()
    {
        // Counts the loaded databases among all that the manager holds.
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

    /**
     * The states of the module, its snapshot and transaction files, the transactions running on it
     * and its current revision.
     */
    @NotNull
    @Override
    public IMDBContainer executeGetIMDBContainer(final ModuleKey moduleKey) throws ServerAccessException
    {
        final ModuleIMDB imdb = getIMDB(moduleKey);
        final DatabaseStateManager states = imdb.getStateManager();
        final IMDBContainer container = new IMDBContainer();
        // Loading wins; a database being saved counts as loaded; otherwise it is not loaded.
        container.setDatabaseLoadState(states.isLoading() ? IMDBContainer.DatabaseLoadState.LOADING
                : states.isLoaded() || states.isSaving() ? IMDBContainer.DatabaseLoadState.LOADED : IMDBContainer.DatabaseLoadState.NOT_LOADED);
        // Checks creating, loading and saving in that order, so a module that reports two of them
        // shows the first; with none it is idle.
        container.setDatabaseAdminState(states.isCreating() ? IMDBContainer.DatabaseAdminState.CREATING
                : states.isLoading() ? IMDBContainer.DatabaseAdminState.LOADING
                : states.isSaving() ? IMDBContainer.DatabaseAdminState.SAVING : IMDBContainer.DatabaseAdminState.IDLE);
        // The block states of the client have the same names as those of the database.
        container.setDatabaseBlockState(IMDBContainer.DatabaseBlockState.valueOf(states.getBlockState().name()));
        // Running and transaction states travel to the client as enum names.
        container.setDatabaseRunningState(states.getRunningState().name());
        // Running as soon as at least one transaction is open on the module.
        container.setDatabaseTransactionState((imdb.getTransactionCount() > 0
                ? DatabaseStates.DatabaseTransactionState.RUNNING : DatabaseStates.DatabaseTransactionState.IDLE).name());
        // Files are listed only for file-based modules whose directory exists.
        if (imdb instanceof FileModuleIMDB && ((FileModuleIMDB) imdb).getDirectory().isDirectory())
        {
            try
            {
                // For each snapshot, its log and index file are added, then the log and index file
                // of each of its transactions, in the order given.
                for (final FileModuleIMDB.ImdbSnapshot snapshot : ((FileModuleIMDB) imdb).existingSnapshots())
                {
                    container.addLogFile(snapshot.snapshot().logFile().file());
                    container.addLogFile(snapshot.snapshot().indexFile().file());
                    for (final FileModuleIMDB.IMDBFilePair transaction : snapshot.transactionList())
                    {
                        container.addLogFile(transaction.logFile().file());
                        container.addLogFile(transaction.indexFile().file());
                    }
                }
            }
            catch (final DatabaseException e)
            {
                throw new ServerAccessException(e);
            }
        }
        for (final Transaction transaction : imdb.getRunningTransactions())
        {
            // The time of the last change is not kept; 0 is shown as "-".
            container.addTransaction(new TransactionMetaData(transaction.getId(), transaction.getName(),
                    transaction.getClass().getSimpleName(), DatabaseStates.DatabaseTransactionState.RUNNING.name(),
                    transaction.getRevision().getRevisionID(), transaction.getStartTime(), 0, 0));
        }
        // Only the current revision is known; which kind of transaction made it is not kept.
        container.addRevision(new RevisionMetaData(imdb.currentRevision().getRevisionID(), "-", states.getLastChangeTime()));
        return container;
    }

    /**
     * Looks up one module of a database and turns a lookup failure into ServerAccessException;
     * most module requests above go through it.
     */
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

    /**
     * Same for a whole database, looked up by its model key.
     */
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
