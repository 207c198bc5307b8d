package com.calnolio.sarah.server.memory;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.log.DatabaseMemoryData;
import com.calnolio.lisa.log.DatabaseMemoryHistory;
import com.calnolio.lisa.log.MemoryLogger;
import com.calnolio.lisa.log.ServerMemoryData;
import com.calnolio.lisa.widgets.memorychart.DefaultMemoryUsageProvider;
import com.calnolio.lisa.widgets.memorychart.MemoryUsageProvider;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.shared.container.imdb.IMDBNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.imdb.Database;
import ln.imdb.DatabaseListener;
import ln.imdb.DatabaseStateManager;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Klasse zur Verwaltung der Speichernutzung.
 */
public class MemoryUsageManager extends MemoryLogger implements DatabaseListener {

    /**
     * Usage strictly above 99 % of the maximum heap counts as an overload; only a run of
     * ABORT_CHECK_COUNT such checks in a row aborts transactions.
     */
    private static final float ABORT_THRESHOLD = .99f;
    private static final int ABORT_CHECK_COUNT = 10;
    private static final UIText ABORT_MESSAGE = UIText.DE(
            "Die Transaktion wurde abgebrochen, da die Größe des zur Verfügung stehenden Arbeitsspeichers nicht ausreicht!");


    /** Zugriff auf die Instanz. */
    public static MemoryUsageManager instance() {
        return (MemoryUsageManager) getInstance();
    }

    private final Map<ModuleKey, DatabaseMemoryHistory> memoryHistories = Collections.synchronizedMap(new HashMap<>());
    private final List<ServerMemoryData> serverMemoryDataList = Collections.synchronizedList(new ArrayList<>());

    private int overloadCount = 0;

    private File logDir;

    private MemoryUsageManager() {

    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, false,
                MemoryUsageManager::new);
    }

    /**
     * Records a server memory sample and returns whether one was stored. finalSave forces storing.
     * Otherwise a sample is stored only on a notable change, as computed below. The overload check
     * and the critical-usage notification run on every call, whether or not a sample is stored.
     */
    public boolean checkLogMemoryUsage(boolean finalSave) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        // The quotient is taken against maxMemory, not totalMemory, so heap the JVM can still grow
        // into counts as available. Example: max 8 GB, total 4 GB, free 1 GB gives used 3 GB and a
        // quotient of 0.375.
        long usedMemory = totalMemory - freeMemory;

        // get the used memory up to the max memory as quotient
        float usedQuotient = usedMemory / (float) maxMemory;

        checkMemoryOverload(usedQuotient);
        
        long sumLoadedDatabaseMemory = sumLoadedDatabaseMemory();
        Map.Entry<String, Long> largestModelMemory = largestModelMemoryEntry();
        // The notification gets the summed memory of the loaded databases, not the heap usage
        // computed above.
        CriticalMemoryNotifier.notifyCriticalMemoryUsage(largestModelMemory, sumLoadedDatabaseMemory, maxMemory);

        boolean store;

        if (finalSave) {
            store = true;

        } else {
            // Only the newest sample is compared, which relies on samples being appended in time
            // order.
            if (serverMemoryDataList.size() > 0) {
                // load the latest server memory data
                ServerMemoryData lastMemoryData = serverMemoryDataList.get(serverMemoryDataList.size() - 1);
    
                // get the used memory up to the max memory as quotient for the last memory data
    
                long lastMaxMemory = lastMemoryData.getMaxMemory();
                float lastUsedQuotient = lastMemoryData.getUsedMemory() / (float) lastMaxMemory;
                
                // if the last value was at least 75%, even a small rise of the used
                // memory is stored
                store = ((lastUsedQuotient >= 0.75) && (usedQuotient >= (lastUsedQuotient + 0.01))) ||
                    (Math.abs(lastUsedQuotient - usedQuotient) >= 0.05);
            } else {
                // we have to create at least one memory entry
                store = true;
            }
        }

        if (store) {
            logServerMemory(usedMemory, maxMemory);
        }

        return store;
    }

    /**
     * Summiert die Speichernutzung aller Datenbanken auf.
     * @return Die Speichernutzung aller Datenbanken in Byte.
     */
    public long getAllDatabaseMemoryUsageInByte() {
        return IMDBManager.instance().getAllIMDBs(true)
        		.stream()
                .map(imdb -> getMemoryInformationInBytes(imdb.getModuleKey()))
                .filter(l -> l > 0)
                .reduce(0l, Long::sum);
    }

    public List<ServerMemoryData> getMemoryUsages() {
        // Iterating a synchronized list needs the list's own lock. The copy is reversed so the
        // newest sample comes first.
        synchronized (serverMemoryDataList) {
            List<ServerMemoryData> result = new ArrayList<>(serverMemoryDataList.size());
            for (ListIterator<ServerMemoryData> iter = serverMemoryDataList
                    .listIterator(serverMemoryDataList.size()); iter.hasPrevious();) {
                result.add(iter.previous());
            }
            return result;
        }
    }

    /**
     * Add the memory usage in bytes of the given database. The value is also
     * appended to the memory log file unless it equals half of the maximum memory.
     * 
     * @param imdb modified database, not <tt>null</tt>
     * @param memoryUsage memory usage in bytes
     */
    public void addIMDBMemoryInformation(ModuleIMDB imdb, long memoryUsage) {
    	// A negative usage removes the module's history through addDatabaseMemoryData, but the value is
    	// still written to the file unless it equals half the maximum memory.
    	DatabaseMemoryData data = new DatabaseMemoryData(System.currentTimeMillis(), memoryUsage);
    	addDatabaseMemoryData(imdb.getModuleKey(), data);

        // nur in die Datei schreiben, wenn der Wert nicht dem halben maximalen Arbeitsspeicher entspricht
        if (memoryUsage != Runtime.getRuntime().maxMemory() / 2) {
        	MemoryDataFile.appendModuleData(logDir, imdb.getModuleKey(), data);
        }
    }

    /**
     * Get the memory usage in bytes of the given database as the sum over all of
     * its modules. Modules without usage data contribute -1.
     * 
     * @param database database to get the memory usage for, not <tt>null</tt>
     * @return the summed usage in bytes of all modules
     */
    public long getMemoryInformationInBytes(Database database) {
        // Modules without data each subtract 1, so a database whose two modules have no data
        // yields -2.
        long memory = 0;
        for (ModuleIMDB mimdb : database.getIMDBs(true)) {
            memory += getMemoryInformationInBytes(mimdb.getModuleKey());
        }
        return memory;
    }

    /**
     * Get the memory usage in byte of the given module. Note that -1 is returned
     * for an unknown module.
     * 
     * @param moduleKey key of the module to get the memory usage for, not
     *            <tt>null</tt>
     * @return -1 if no data is available, the usage in bytes else
     */
    public long getMemoryInformationInBytes(ModuleKey moduleKey) {
        DatabaseMemoryHistory memoryUsageHistory = memoryHistories.get(moduleKey);

        return (memoryUsageHistory == null) ? -1 : memoryUsageHistory.getCurrentMemoryUsageInBytes();
    }

    /**
     * Get the memory usage in megabyte of the given module.
     * 
     * @param moduleKey key of the module to get the memory usage for, not
     *            <tt>null</tt>
     * @return the usage in bytes, rounded toward zero to megabyte (0 if no data
     *         is available)
     */
    public long getMemoryInformationInMBytes(ModuleKey moduleKey) {
        long memoryInformationInBytes = getMemoryInformationInBytes(moduleKey);
        return memoryInformationInBytes / (1024l * 1024l);
    }

    /**
     * Get the memory usage in megabyte of the given module as display text.
     * 
     * @param moduleKey key of the module to get the memory usage for, not
     *            <tt>null</tt>
     * @return the usage in megabyte followed by " MB", or "< 1 MB" if it is not
     *         positive
     */
    public String getMemoryInformationInMBytesForDisplaying(ModuleKey moduleKey) {
        long memoryInformationInMBytes = getMemoryInformationInMBytes(moduleKey);
        if (memoryInformationInMBytes > 0) {
            return memoryInformationInMBytes + " MB";
        } else {
            return "< 1 MB";
        }
    }

    /*
     * Freier Speicher in Byte nach folgender Formel: frei = total physikalisch -
     * geladene Datenbanken - Grundverbrauch des Servers
     */
    public long calculateFreeMemoryInBytes() {
        MemoryUsageProvider memoryUsageProvider = createMemoryUsageProvider();
        return memoryUsageProvider.getTotalPhysicalInBytes() 
                - sumLoadedDatabaseMemory()
                - memoryUsageProvider.getBasicServerUsageInBytes();
    }

    public MemoryUsageProvider createMemoryUsageProvider() {
        // The list is copied so that sorting never reorders the manager's own collection.
        List<ModuleIMDB> databaseObjectList = new ArrayList<>(IMDBManager.instance().getAllIMDBs(true));
        DefaultMemoryUsageProvider memoryUsageProvider = new DefaultMemoryUsageProvider(Runtime.getRuntime().maxMemory());

        if (databaseObjectList.isEmpty()) {
            memoryUsageProvider.setNoDatabaseObject(IMDBNode.getNoDatabaseTreeDataNode());
        } else {
            // The synchronized map locks on itself, so holding its monitor keeps every other
            // access to memoryHistories out while the list is sorted.
            synchronized (memoryHistories) {
                databaseObjectList.sort(DatabaseUtils.DATABASE_BY_SIZE_COMPARATOR);
            }

            for (ModuleIMDB moduleIMDB : databaseObjectList) {
                addDatabaseToProvider(memoryUsageProvider, moduleIMDB);
            }
        }

        return memoryUsageProvider;
    }

    @Override
    public void imdbManagerChanged(DatabaseListener.Event event) {
        synchronized (memoryHistories) {
            // On a rename, each module's history moves to the new key. The old key gets a -1 entry
            // in the file, the same marker clearMemoryHistory writes, and the whole history is
            // then written again under the new key.
            if (event.getType() == DatabaseListener.Event.Type.DATABASE_RENAMED) {
                for (ModuleIMDB module : event.getBaseModuleIMDB().getDatabase().getIMDBs(true)) {
                    ModuleKey oldKey = new ModuleKey(event.getOldModelKey(), module.getID());
                    ModuleKey newKey = new ModuleKey(event.getModelKey(), module.getID());
                    DatabaseMemoryHistory databaseMemoryHistory = memoryHistories.remove(oldKey);
                    if (databaseMemoryHistory != null) {
                        memoryHistories.put(newKey, databaseMemoryHistory);
                        MemoryDataFile.appendModuleData(logDir, oldKey, new DatabaseMemoryData(System.currentTimeMillis(), -1l));
                        MemoryDataFile.appendModuleHistory(logDir, newKey, databaseMemoryHistory);
                    }
                }
            } else if (event.getType() == DatabaseListener.Event.Type.DATABASE_DELETED) {
                clearMemoryHistories(event.getListOfDeletedModules());
            } else if (event.getType() == DatabaseListener.Event.Type.DATABASE_CHANGED) {
                clearMemoryHistories(event.getListOfDeletedModules());
            }
        }

        // Runs after every event type and outside the lock, because the share of each database in
        // the cache budget may have changed.
        TransientCacheManager.updateTransientCacheLimits();
    }

    /**
     * logDir must be set before the file is loaded or anything is logged. The listener is
     * registered last, so rename and delete events arrive only after the stored histories are
     * restored.
     */
    protected void executeStart() {
        logDir = SarahPathes.getInstance().getLogDir();
        MemoryDataFile.loadMemoryFile(logDir, this);
        checkLogMemoryUsage(true);
        IMDBManager.instance().addListener(this);
    }

    protected void executeStop() {
        // erledigt das prepareStop
    }

    /**
     * The final sample is taken first so that it is part of the written file. Both collections are
     * copied under their locks so the file is written without holding them. The listener is
     * removed only after writing.
     */
    protected void executePrepareStop() {
        checkLogMemoryUsage(true);

        List<Map.Entry<ModuleKey, DatabaseMemoryHistory>> list;
        synchronized (memoryHistories) {
            list = new ArrayList<>(memoryHistories.entrySet());
        }

        List<ServerMemoryData> serverMemoryDataList;
        synchronized (this.serverMemoryDataList) {
            serverMemoryDataList = new ArrayList<>(this.serverMemoryDataList);
        }

        MemoryDataFile.writeMemoryFile(logDir, list, serverMemoryDataList);

        IMDBManager.instance().removeListener(this);
    }

    /**
     * A negative usage means the module has no data, so its history is dropped. Creating a history
     * and adding to it happen under one lock so that two callers cannot each create one.
     */
    void addDatabaseMemoryData(ModuleKey moduleKey, DatabaseMemoryData data) {
        if (data.getMemoryUsageInBytes() < 0) {
            memoryHistories.remove(moduleKey);
        } else {
            synchronized (memoryHistories) {
                memoryHistories
                        .computeIfAbsent(moduleKey, k -> new DatabaseMemoryHistory(new ArrayList<>()))
                        .addMemoryData(data);
            }
        }
    }

    /**
     * The restored data is inserted at the front, so the older data from the file comes before any
     * data recorded since start.
     */
    void restoreMemoryData(ModuleKey moduleKey, List<DatabaseMemoryData> memoryData) {
        synchronized (memoryHistories) {
            memoryHistories
                    .computeIfAbsent(moduleKey, k -> new DatabaseMemoryHistory(new ArrayList<>()))
                    .getMemoryDataList()
                    .addAll(0, memoryData);
        }
    }

    void addServerMemoryData(ServerMemoryData sm) {
        serverMemoryDataList.add(sm);
    }

    void addServerMemoryDataList(List<ServerMemoryData> list) {
    	serverMemoryDataList.addAll(list);
    }

    /**
     * Only modules that are loaded, loading or creating are counted. The -1 of modules without
     * data is filtered out.
     */
    private long sumLoadedDatabaseMemory() {
        return IMDBManager.instance().getAllIMDBs(true)
                .stream()
                .filter(this::isDatabaseActive)
                .map(imdb -> getMemoryInformationInBytes(imdb.getModuleKey()))
                .filter(l -> l > 0)
                .reduce(0l, Long::sum);
    }

    private boolean isDatabaseActive(@NotNull ModuleIMDB moduleIMDB) {
        DatabaseStateManager stateManager = moduleIMDB.getStateManager();
        return stateManager.isLoaded() || stateManager.isLoading() || stateManager.isCreating();
    }

    @Nullable
    private Map.Entry<String, Long> largestModelMemoryEntry() {
        // sums up the memory usage per model over all active modules
        return IMDBManager.instance().getAllIMDBs(true)
                .stream()
                .filter(this::isDatabaseActive)
                .map(ModuleIMDB::getModuleKey)
                .collect(HashMap<String, Long>::new, (map, moduleKey) -> map.compute(moduleKey.getModelKey().getName().toString(),
                        (k, v) -> (v != null ? Math.max(v, 0) : 0) + getMemoryInformationInBytes(moduleKey)), HashMap::putAll)
                // get the maximum entry of that
                .entrySet()
                .stream()
                .max(Comparator.comparingLong(Map.Entry::getValue))
                .orElse(null);
    }

    private void clearMemoryHistory(ModuleKey moduleKey) {
        memoryHistories.remove(moduleKey);
        MemoryDataFile.appendModuleData(logDir, moduleKey, new DatabaseMemoryData(System.currentTimeMillis(), -1));
    }

    private void clearMemoryHistories(Collection<ModuleKey> moduleKeys) {
        for (ModuleKey moduleKey : moduleKeys) {
            clearMemoryHistory(moduleKey);
        }
    }

    private void addDatabaseToProvider(DefaultMemoryUsageProvider memoryUsageProvider, ModuleIMDB moduleIMDB) {
        TreeDataNode treeDataNode = DatabaseUtils.createDatabaseTreeDataNode(moduleIMDB);
        DatabaseMemoryHistory databaseMemoryHistory = memoryHistories.get(moduleIMDB.getModuleKey());

        // A module without data still gets an entry, with a single -1 sample.
        if (databaseMemoryHistory == null) {
            databaseMemoryHistory = new DatabaseMemoryHistory(
                    Collections.singletonList(new DatabaseMemoryData(System.currentTimeMillis(), -1)));
        }
        // The module ID is appended so that modules of one database can be told apart; a name
        // "Sales" with module 2 becomes "Sales.2".
        treeDataNode.setNameData(
                Name.valueOf(((Name) treeDataNode.getNameData()).stringValue() + "." + moduleIMDB.getID().intValue()));

        DatabaseStateManager stateManager = moduleIMDB.getStateManager();
        if (stateManager.isLoaded() || stateManager.isLoading() || stateManager.isCreating()) {
            memoryUsageProvider.addLoadedDatabase(treeDataNode, databaseMemoryHistory);
        } else {
            memoryUsageProvider.addUnloadedDatabase(treeDataNode, databaseMemoryHistory);
        }
    }

    private void checkMemoryOverload(float usedQuotient) {
        if (Float.compare(usedQuotient, ABORT_THRESHOLD) > 0) {
            overloadCount++;

            // Ten overloaded checks in a row trigger the abort and start a new count. Any check at
            // or below the threshold resets the count to 0, so scattered peaks never abort
            // anything.
            if (overloadCount == ABORT_CHECK_COUNT) {
                overloadCount = 0;

                // Preferred canceled transactions are aborted first. All running transactions are
                // aborted only when that aborted none. The fatal log entry is written in both
                // cases, even when the count is 0.
                int abortedCanceled = Transaction.abortPreferredCanceledTransactions(ABORT_MESSAGE);
                if (abortedCanceled == 0) {
                    abortedCanceled = Transaction.abortAllRunningTransactions(ABORT_MESSAGE);
                }

                Logger.fatal(UIText.textDE(
                        "%1 Transaktionen wurden auf Grund von Arbeitsspeichermangel abgebrochen! Bitte erhöhen Sie den Arbeitsspeicher des Acme Analytics Server.")
                        .param("%1", abortedCanceled)
                        .build());
            }
        } else {
            overloadCount = 0;
        }
    }

    /**
     * The sample is kept in memory and also appended to the file. The database sum is computed
     * again at this point.
     */
    private void logServerMemory(long usedMemory, long maxMemory) {
        long timestamp = System.currentTimeMillis();
        long sumLoadedDatabaseMemory = sumLoadedDatabaseMemory();

        ServerMemoryData sm = new ServerMemoryData(timestamp, usedMemory, maxMemory, sumLoadedDatabaseMemory);
        serverMemoryDataList.add(sm);
    	MemoryDataFile.appendServerData(logDir, sm);
    }
}
