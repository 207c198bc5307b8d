/*
 * Collects per-class object counts and estimated byte sizes for one database snapshot, together
 * with import and export durations, an exactly measured total size and error messages per model
 * key. updateStats walks every persistent object of a module and adds a fixed per-class byte
 * estimate to both the shared countsByClass map and the running totalStats; addStats merges
 * another instance into this one in the same way. Equality, hashing and ordering depend only on
 * deepTotalSize and totalStats, so their results change as those values accumulate. toString
 * renders the per-class table sorted by descending count.
 */
package com.calnolio.sarah.server.memory.info;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lisa.excel.export.ExcelExportTable;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.exception.LNException;
import ln.base_data.text.Name;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.ModuleIMDB;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.string.ModelKey;
import ln.imdb.util.TimeStamp;

import org.jetbrains.annotations.NotNull;

/**
 * <p/>
 * Informationen für ein Datenbank(Schnitt)
 * <p/>
 */
public final class SizeInformation implements Comparable<SizeInformation> {
    /**
     * Returned by getName; SummaryReport uses it as the column heading for this snapshot.
     */
    private final String name;

    /**
     * Stored as passed to updateStats (SummaryReport reports them in ms); each call overwrites
     * them, and addStats does not merge them.
     */
    private long importDuration;
    private long exportDuration;

    /**
     * Error message data keyed by the model key's name; a second error for the same name replaces
     * the first.
     */
    private final Map<Name, Data> errorMap = Collections.synchronizedMap(new HashMap<>());

    public SizeInformation(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SizeInformation)) return false;

        SizeInformation that = (SizeInformation) o;

        // Only the accumulated sizes take part, so two snapshots with different names, durations
        // or errors can still be equal; this matches compareTo and hashCode.
        return deepTotalSize == that.deepTotalSize && totalStats.equals(that.totalStats);

    }

    @Override
    public int hashCode() {
        final int result = totalStats.hashCode();
        // Folds the long into an int by xoring its upper and lower 32 bits.
        return 31 * result + (int) (deepTotalSize ^ (deepTotalSize >>> 32));
    }

    /**
     * Ascending by exact size, then by totalStats (estimated bytes, then count); SummaryReport
     * reverses this order so the largest snapshot comes first.
     */
    @Override
    public int compareTo(@NotNull SizeInformation s) {
        // Erst nach deepTotalSize sortieren
        if (deepTotalSize < s.deepTotalSize) {
            return -1;
        } else if (deepTotalSize > s.deepTotalSize) {
            return 1;
        } else {
            // Falls deepTotalSize gleich ist, nach totalStats
            return totalStats.compareTo(s.totalStats);
        }
    }

    /**
     * Passes this instance and all arguments unchanged to a per-snapshot export table.
     */
    public ExcelExportTable createExcelExportTable(String companyCode,
                                                   String bankRoot,
                                                   long bankKey,
                                                   String bookingDate,
                                                   String identifier) {
        return new SizeInformationExportTable(this, companyCode, bankRoot, bankKey, bookingDate, identifier);
    }

    /**
     * Keyed by runtime class; the SizeStats values are changed in place by updateStats and
     * addStats.
     */
    private final Map<Class, SizeStats> countsByClass = Collections.synchronizedMap(new HashMap<Class, SizeStats>());
    /**
     * Kept equal to the sum of all countsByClass entries, because updateStats and addStats always
     * add to both.
     */
    private final SizeStats totalStats = new SizeStats(0, 0);
    /**
     * Not changed by updateStats; it is only set through setDeepTotalSize or summed by addStats,
     * and SummaryReport shows 0 as N/A.
     */
    private long deepTotalSize = 0;

    public long getDeepTotalSize() {
        return deepTotalSize;
    }

    @Override
    public String toString() {
        // The comparator looks up counts in countsByClass, so only keys of that map may be
        // inserted, which putAll guarantees.
        Map<Class, SizeStats> countMap = new TreeMap<Class, SizeStats>(new CountComparator(countsByClass));
        countMap.clear();
        countMap.putAll(countsByClass);

        StringBuilder sb = new StringBuilder();
        int totalCount = 0;
        long totalSize = 0;
        sb.append("Anzahl      geschätzte Größe    Klasse\n");
        sb.append("====================================");
        for (Map.Entry<Class, SizeStats> entry : countMap.entrySet()) {
            sb.append("\n");
            int count = entry.getValue().count;
            long size = entry.getValue().memorySize;

            // Pads each count to a fixed column width, so the count, size and class name columns
            // line up under the header.
            appendPaddedInt(sb, count);
            sb.append(" ");
            appendPaddedLong(sb, size);
            sb.append(" ");
            sb.append(entry.getKey().getSimpleName());
            totalCount += count;
            totalSize += size;
        }
        sb.append("\n====================================\n");
        appendPaddedInt(sb, totalCount);
        sb.append(" ");
        appendPaddedLong(sb, totalSize);
        sb.append(" insgesamt");

        return sb.toString();
    }

    /**
     * Counts are added to existing entries and never reset, so calling this twice on the same
     * module counts every object twice; the returned text carries a timestamp taken before the
     * iteration.
     */
    public synchronized String updateStats(ModuleIMDB module,
                                           long importDuration,
                                           long exportDuration) throws DatabaseException {
        this.importDuration = importDuration;
        this.exportDuration = exportDuration;
        TimeStamp tsUpdateRowStats = new TimeStamp();

        module.iteratePersistentObjects(new DatabaseIteratorCallback() {
            public void handleObject(PersistentObject obj) {
                Class objClass = obj.getClass();
                SizeStats sizeStats = countsByClass.get(objClass);

                long size;
                // Fixed estimate chosen by simple class name: 110 bytes for LongArray, 250 for
                // BookingEntryWithAdditionalBookingData, and 150 for every other class, including
                // the three that are named explicitly.
                switch (objClass.getSimpleName()) {
                    case "LongArray":
                        size = 110;
                        break;
                    case "BookingEntryWithAdditionalBookingData":
                        size = 250;
                        break;
                    case "PersistentValue":
                        size = 150;
                        break;
                    case "EnhancedPersistentValue":
                        size = 150;
                        break;
                    case "PersistentPositionSaldoSwitchValue":
                        size = 150;
                        break;
                    default:
                        size = 150;
                }

                // The first object of a class creates its entry with count 1 and its size.
                if (sizeStats != null) {
                    sizeStats.count++;
                    sizeStats.memorySize += size;
                } else {
                    sizeStats = new SizeStats(1, size);
                    countsByClass.put(objClass, sizeStats);
                }

                // A fresh SizeStats is added, so totalStats never shares an instance with a
                // countsByClass entry.
                totalStats.add(new SizeStats(1, size));
            }

            public String getName() {
                return "updateStats";
            }
        });

        return "updating status " + tsUpdateRowStats.toString();
    }

    /**
     * Same ordering as toString; a new map is built on each call, so callers may change it without
     * affecting countsByClass.
     */
    TreeMap<Class, SizeStats> getSortedCountMap() {
        TreeMap<Class, SizeStats> countMap = new TreeMap<Class, SizeStats>(new CountComparator(countsByClass));
        countMap.clear();
        countMap.putAll(countsByClass);
        return countMap;
    }

    /**
     * Read-only view backed by the live map, so later updateStats or addStats calls show through
     * it.
     */
    public Map<Class, SizeStats> getCountMap() {
        return Collections.unmodifiableMap(countsByClass);
    }

    /**
     * Classes new to this instance get a copy, so later changes to either instance stay separate;
     * existing entries are summed, e.g. counts 3 and 5 for one class become 8. Durations and
     * errors of info are not merged.
     */
    public synchronized void addStats(SizeInformation info) {
        for (Map.Entry<Class, SizeStats> entry : info.countsByClass.entrySet()) {
            if (!countsByClass.containsKey(entry.getKey())) {
                countsByClass.put(entry.getKey(), entry.getValue().copy());
            } else {
                countsByClass.get(entry.getKey()).add(entry.getValue());
            }
        }
        totalStats.add(info.totalStats);
        deepTotalSize += info.deepTotalSize;
    }

    public void setDeepTotalSize(long deepTotalSize) {
        this.deepTotalSize = deepTotalSize;
    }

    /**
     * Returns 0 for classes never seen, which lets SummaryReport fill rows for classes that exist
     * only in other snapshots.
     */
    public int getCount(Class clazz) {
        if (countsByClass.containsKey(clazz)) {
            return countsByClass.get(clazz).getCount();
        } else {
            return 0;
        }
    }

    public long getImportDuration() {
        return importDuration;
    }

    public long getExportDuration() {
        return exportDuration;
    }

    public void addError(ModelKey key, Exception exception){
        errorMap.put(key.getName(), LNException.getMessageDataFrom(exception));
    }

    public boolean isErrorMapEmpty() {
        return errorMap.isEmpty();
    }

    public int getErrorMapSize() {
        return errorMap.size();
    }

    @NotNull
    public ReadableDataMap<Name, Data> getDataErrorMap() {
        // Copies the entries into a linked map in the error map's iteration order and wraps it as
        // read-only data.
        return ReadableDataMap.valueOf(ILinkedMap.ofAll(JdkCollectionBridge.asYdkObjectIterable(errorMap.entrySet()).map(RMap.Entry::of)));
    }

    /**
     * Mutable pair of object count and estimated bytes, ordered by bytes first and by count on
     * ties.
     */
    static final class SizeStats implements Comparable<SizeStats> {
        private int count;
        private long memorySize;

        public long getMemorySize() {
            return memorySize;
        }

        public int getCount() {
            return count;
        }

        private SizeStats(int count, long size) {
            this.count = count;
            this.memorySize = size;
        }

        @Override
        public int compareTo(@NotNull SizeStats sizeStats) {
            // Zuerst nach der Größe
            if (memorySize < sizeStats.memorySize) {
                return -1;
            }
            if (memorySize > sizeStats.memorySize) {
                return 1;
            }

            // Bei gleicher Größe nach Anzahl
            if (count < sizeStats.count) {
                return -1;
            }
            if (count > sizeStats.count) {
                return 1;
            }

            // Wenn (Anzahl, Größe) identisch, gibt es keinen Unterschied
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SizeStats)) return false;

            SizeStats sizeStats = (SizeStats) o;

            return count == sizeStats.count && memorySize == sizeStats.memorySize;

        }

        @Override
        public int hashCode() {
            final int result = count;
            return 31 * result + (int) (memorySize ^ (memorySize >>> 32));
        }

        /**
         * Adds in place; used both for totals and for merging another snapshot's entry.
         */
        void add(SizeStats info) {
            count += info.count;
            memorySize += info.memorySize;
        }

        /**
         * Independent copy, so that addStats does not alias another instance's entry.
         */
        SizeStats copy() {
            return new SizeStats(count, memorySize);
        }
    }

    /**
     * Orders classes by descending count taken from the given map, then by locale collation of the
     * simple name, then of the full name. Every compared class must be a key of the map.
     */
    private static class CountComparator implements Comparator<Class> {
        private final Map<Class, SizeStats> countMap;

        private CountComparator(Map<Class, SizeStats> countMap) {
            this.countMap = countMap;
        }

        @Override
        public int compare(Class a, Class b) {
            // b minus a gives descending order: counts 7 for a and 3 for b give 3 - 7 = -4, so a
            // comes first.
            int countDiff = countMap.get(b).getCount() - countMap.get(a).getCount();
            if (countDiff == 0) {
                int nameDiff = Collator.getInstance().compare(a.getSimpleName(), b.getSimpleName());
                if (nameDiff == 0) {
                    nameDiff = Collator.getInstance().compare(a.getName(), b.getName());
                }
                return nameDiff;
            } else {
                return countDiff;
            }
        }
    }

    /**
     * Adds one space for each power of ten from 1,000,000 down that is still greater than count:
     * 42 gets 5 spaces (7 characters), 1,000,000 gets none, and 0 gets 7 spaces plus "0".
     */
    private void appendPaddedInt(StringBuilder sb, int count) {
        int base = 1000000;
        for (int i = base; i > count && i > 0; i /= 10) {
            sb.append(" ");
        }
        sb.append(count);
    }

    /**
     * Same scheme from 10^10 downward, giving 11 characters for values 1 to 99,999,999,999.
     */
    private void appendPaddedLong(StringBuilder sb, long count) {
        long base = 10000000000L;
        for (long i = base; i > count && i > 0; i /= 10) {
            sb.append(" ");
        }
        sb.append(count);
    }
}
