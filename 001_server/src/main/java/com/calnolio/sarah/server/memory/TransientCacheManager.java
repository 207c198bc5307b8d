/*
 * Splits the transient-cache budget reported by the memory usage provider among base databases
 * that are loaded, loading or creating. Each database gets a share in proportion to its recorded
 * memory usage, which is then divided evenly among its caches through a
 * LimitTotalSizePushOutPolicy. Limits are recomputed whenever a cache is created here and whenever
 * MemoryUsageManager receives a database event.
 */
package com.calnolio.sarah.server.memory;

import com.calnolio.sarah.server.modelaccess.IMDBManager;

import ln.imdb.DatabaseStateManager;
import ln.imdb.ModuleIMDB;
import ln.imdb.caching.CacheKey;
import ln.imdb.caching.Computable;
import ln.imdb.caching.TransientCache;
import ln.imdb.caching.pushoutpolicies.LimitTotalSizePushOutPolicy;

public final class TransientCacheManager {

    private TransientCacheManager() {
    }

    public static <K extends CacheKey, V> TransientCache<K, V> createCache(String name, Computable<K, V> computable,
                                                                           ModuleIMDB moduleIMDB, boolean autoWriteThrough) {
        TransientCache<K, V> transientCache = new TransientCache<>(name, computable, moduleIMDB, autoWriteThrough);
        // Recomputing here gives the new cache a limit right away and shrinks the shares of the
        // existing caches of the same database.
        updateTransientCacheLimits();
        return transientCache;
    }

    public static <K extends CacheKey, V> TransientCache<K, V> createCache(String name, Computable<K, V> computable,
                                                                           ModuleIMDB moduleIMDB) {
        return createCache(name, computable, moduleIMDB, false);
    }

    static void updateTransientCacheLimits() {
        // The first pass totals the usage of active databases; a module without history
        // contributes -1.
        long totalLoadedMemory = 0;
        for (ModuleIMDB database : IMDBManager.instance().getAllBaseIMDBs()) {
            DatabaseStateManager stateManager = database.getStateManager();
            if (stateManager.isLoaded() || stateManager.isLoading() || stateManager.isCreating()) {
                totalLoadedMemory += MemoryUsageManager.instance().getMemoryInformationInBytes(database.getModuleKey());
            }
        }

        long dedicatedTransientCacheMemory = MemoryUsageManager.instance().createMemoryUsageProvider().getTransientCacheSizeInBytes();
        for (ModuleIMDB database : IMDBManager.instance().getAllBaseIMDBs()) {
            DatabaseStateManager stateManager = database.getStateManager();
            if (stateManager.isLoaded() || stateManager.isLoading() || stateManager.isCreating()) {
                long databaseMemory = MemoryUsageManager.instance().getMemoryInformationInBytes(database.getModuleKey());
                // Example: a 100 MB budget with a database using 300 MB of 1,200 MB loaded gives
                // 25 MB for that database.
                double databaseDedicatedTransientCacheMemory =
                        dedicatedTransientCacheMemory * (databaseMemory / ((double) totalLoadedMemory));
                // The share is split evenly per cache and truncated, e.g. 25 MB over 5 caches
                // gives 5 MB each.
                long memoryPerTransientCache =
                        (long) (databaseDedicatedTransientCacheMemory / database.readTransientCaches().size());

                for (TransientCache transientCache : database.readTransientCaches()) {
                    transientCache.setPushOutPolicy(new LimitTotalSizePushOutPolicy(memoryPerTransientCache));
                }
            }
        }
    }
}
