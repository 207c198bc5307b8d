package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.sarah.server.memory.info.MemoryAgent;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import ln.imdb.DatabaseException;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;

public final class DatabaseStatisticAnalyzer {

    /** Not instantiable! */
    private DatabaseStatisticAnalyzer() {
    }

    /**
     * Returns the database statistics for a imdb
     * 
     * @param key key of the database, you want to get the statistics
     * @return a statistic which contains the counter of all class
     * and their composita
     */
    public static String getStatistic(ModuleKey key) throws DatabaseException {
        final Map<Class<?>, ClassStats> countMap = new HashMap<Class<?>, ClassStats>();

        // The comparator looks up counts in countMap, so sortedCounts can only be filled while
        // countMap still holds every class. Order is by descending count, with ties broken by
        // simple name under default-locale collation.
        Map<Class<?>, ClassStats> sortedCounts = new TreeMap<Class<?>, ClassStats>(new Comparator<Class<?>>() {
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(Class<?> c1, Class<?> c2) {
                // Subtracting c1 from c2 gives descending order. Counts are positive ints, so the
                // difference cannot overflow.
                int countDifference = countMap.get(c2).count - countMap.get(c1).count;
                if (countDifference == 0) {
                    return collator.compare(c1.getSimpleName(), c2.getSimpleName());
                } else {
                    return countDifference;
                }
            }

        });

        ModuleIMDB imdb = IMDBManager.instance().getIMDB(key);
        // iterate over all objects in the database and count their classes
        final MemoryAgent memoryAgent = MemoryAgent.getInstance();
        Transaction tx = Transaction.current();
        // The current thread's transaction is detached for the whole iteration and reattached
        // right after it.
        Transaction.deRegisterFromThread(tx);
        imdb.iteratePersistentObjects(new DatabaseIteratorCallback() {
            @Override
            public void handleObject(PersistentObject pobj) {
                Class<?> c1 = pobj.getClass();
                ClassStats cs = countMap.get(c1);
                long objectSize;
                try {
                    // If no size can be measured, the object is still counted but adds 0 to its
                    // class total.
                    objectSize = memoryAgent.getObjectSize(pobj);
                } catch (IllegalStateException e) {
                    objectSize = 0;
                }
                if (cs != null) {
                    cs.count++;
                    cs.totalSize += objectSize;
                } else {
                    countMap.put(c1, new ClassStats(1, objectSize));
                }
            }

            @Override
            public String getName() {
                return "updateStats";
            }
        });
        Transaction.registerToThread(tx);

        // copy countMap to sortedCounts and release countMap
        sortedCounts.putAll(countMap);
        // Clearing must come after the copy. Any later insert into sortedCounts would call the
        // comparator, find no entry in countMap and throw NullPointerException. Iterating
        // sortedCounts does not use the comparator.
        countMap.clear();

        // print countMap
        StringBuilder result = new StringBuilder();
        int overallCount = 0;
        long overallSize = 0;
        // The column headers line up with the 12-character fields written by appendFormatted.
        result.append("Anzahl      Größe    Klasse\n====================================");
        for (Map.Entry<Class<?>, ClassStats> entry : sortedCounts.entrySet()) {
            result.append("\n");
            int count = entry.getValue().count;
            long totalSize = entry.getValue().totalSize;
            appendFormatted(result, count);
            result.append(" ");
            appendFormatted(result, totalSize);
            result.append(" ");
            result.append(entry.getKey().getSimpleName());
            overallCount += count;
            overallSize += totalSize;
        }
        result.append("\n====================================\n");
        appendFormatted(result, overallCount);
        result.append(" ");
        appendFormatted(result, overallSize);
        result.append(" insgesamt");
        return result.toString();
    }

    /**
     * Prints an int to a StringBuilder with a special formatter
     * 
     * @param result e.g. building a report
     * @param count a integer number counts something
     */
    private static void appendFormatted(StringBuilder result, int count) {
        // "%,12d" right-aligns in 12 characters with default-locale grouping, so 1234567 becomes "
        // 1,234,567" in an English locale. Wider values push the column out.
        result.append(String.format("%,12d", count));
    }

    /**
     * Prints a long to a StringBuilder with a special formatter
     * 
     * @param result e.g. building a report
     * @param totalSize a long number is like a amount e.g. memory
     */
    private static void appendFormatted(StringBuilder result, long totalSize) {
        result.append(String.format("%,12d", totalSize));
    }

    /**
     * Represents all necessary information about a class
     */
    private final static class ClassStats {
        /** the number of all persistent object of a certain class types */
        private int count;
        /** the all counted persistent objects of a certain class types are "size" big */
        private long totalSize;

        /**
         * @param count the number of all persistent object of a certain class types
         * @param totalSize the size/consumption of all persistent object of a certain class types
         */
        private ClassStats(int count, long totalSize) {
            this.count = count;
            this.totalSize = totalSize;
        }
    }
}
