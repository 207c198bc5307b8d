/*
 * Saves memory-usage samples of modules and of the server to a binary file and replays them into a
 * MemoryUsageManager. Each record is one tag byte followed by Hessian-encoded fields.
 * writeMemoryFile replaces the whole file with one history record per module plus one server list,
 * trimmed by age. The append methods add single records to the end. readMemoryFile then replays
 * all records in file order, so appended samples are applied after the last full write. All write
 * paths log an IOException instead of throwing it.
 */
package com.calnolio.sarah.server.memory;

import com.calnolio.lisa.log.DatabaseMemoryData;
import com.calnolio.lisa.log.DatabaseMemoryHistory;
import com.calnolio.lisa.log.ServerMemoryData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.HessianCompression;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.WrongCharacterException;

class MemoryDataFile {

    /**
     * Record tags that begin each record in the file. Tags 0 and 1 are only ever read, and 2 to 5
     * are also written. Changing any value would make existing files read as different record
     * types.
     */
    private static final byte TAG_LEGACY_MODULE_USAGE = 0;
    private static final byte TAG_LEGACY_SERVER_USAGE = 1;
    private static final byte TAG_SERVER_DATA = 2;
    private static final byte TAG_SERVER_DATA_LIST = 3;
    private static final byte TAG_MODULE_DATA = 4;
    private static final byte TAG_MODULE_HISTORY = 5;

    /**
     * The 1000L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, which is above
     * Integer.MAX_VALUE (2,147,483,647), and 90 days is 7,776,000,000 ms.
     */
    private static final long THIRTY_DAYS_MILLIS = 1000L*60*60*24*30;
    private static final long NINETY_DAYS_MILLIS = 1000L*60*60*24*90;

    private MemoryDataFile() {
        throw new UnsupportedOperationException("utility class");
    }

    /**
     * Opening with append=false truncates the file, so this call rewrites the whole file.
     * Per-module records come first, then exactly one TAG_SERVER_DATA_LIST record, which is
     * written even when the server list is empty.
     */
    static void writeMemoryFile(File lisaDir, List<Entry<ModuleKey, DatabaseMemoryHistory>> moduleMemoryUsage,
                                List<ServerMemoryData> serverMemoryUsage) {

        try(OutputStream out = new BufferedOutputStream(new FileOutputStream(createMemoryFile(lisaDir), false))) {
            for(Entry<ModuleKey, DatabaseMemoryHistory> moduleEntry : moduleMemoryUsage) {
                out.write(TAG_MODULE_HISTORY);
                List<DatabaseMemoryData> moduleMemoryData = moduleEntry.getValue().getMemoryDataList();
                // Trimming happens before the size is written, so the count always matches the
                // number of pairs that follow.
                List<DatabaseMemoryData> trimmedModuleData = trimRecentModuleData(moduleMemoryData);
                HessianCompression.writeString(out, moduleEntry.getKey().toString());
                HessianCompression.writeInt(out, trimmedModuleData.size());
                for(DatabaseMemoryData memoryData : trimmedModuleData) {
                    HessianCompression.writeLong(out, memoryData.getTime());
                    HessianCompression.writeLong(out, memoryData.getMemoryUsageInBytes());
                }
            }
            out.write(TAG_SERVER_DATA_LIST);
            // The server list is cut to 30 days while module histories keep 90 days.
            List<ServerMemoryData> slimServerMemoryUsage = dropOldServerData(serverMemoryUsage);
            HessianCompression.writeInt(out, slimServerMemoryUsage.size());
            for(ServerMemoryData serverUsage : slimServerMemoryUsage) {
                HessianCompression.writeLong(out, serverUsage.getTime());
                HessianCompression.writeLong(out, serverUsage.getUsedMemory());
                HessianCompression.writeLong(out, serverUsage.getMaxMemory());
                HessianCompression.writeLong(out, serverUsage.getLoadedDBSizeInBytes());
            }
        }
        catch (IOException e) {
            Logger.fatal(e);
        }
    }

    /**
     * If the file is missing, nothing is read and the receiver is left untouched.
     */
    static void loadMemoryFile(File lisaDir, MemoryUsageManager receiver) {
        File memFile = getMemoryFile(lisaDir);
        if(memFile.exists()) {
            readMemoryFile(receiver, memFile);
        }
    }

    /**
     * Appends a single server sample. The file keeps growing with such records until the next
     * writeMemoryFile rewrites it.
     */
    static void appendServerData(File lisaDir, ServerMemoryData data) {
        try(OutputStream out = new BufferedOutputStream(new FileOutputStream(createMemoryFile(lisaDir), true))) {
            out.write(TAG_SERVER_DATA);
            HessianCompression.writeLong(out, data.getTime());
            HessianCompression.writeLong(out, data.getUsedMemory());
            HessianCompression.writeLong(out, data.getMaxMemory());
            HessianCompression.writeLong(out, data.getLoadedDBSizeInBytes());
        }
        catch (IOException e) {
            Logger.fatal(e);
        }
    }

    static void appendModuleData(File lisaDir, ModuleKey key, DatabaseMemoryData data) {
        try(OutputStream out = new BufferedOutputStream(new FileOutputStream(createMemoryFile(lisaDir), true))) {
            out.write(TAG_MODULE_DATA);
            HessianCompression.writeString(out, key.toString());
            HessianCompression.writeLong(out, data.getTime());
            HessianCompression.writeLong(out, data.getMemoryUsageInBytes());
        }
        catch (IOException e) {
            Logger.fatal(e);
        }
    }

    /**
     * Unlike writeMemoryFile, this writes the history as given, without the 90-day trim.
     */
    static void appendModuleHistory(File lisaDir, ModuleKey key, DatabaseMemoryHistory history) {
        try(OutputStream out = new BufferedOutputStream(new FileOutputStream(createMemoryFile(lisaDir), true))) {
            out.write(TAG_MODULE_HISTORY);
            HessianCompression.writeString(out, key.toString());
            List<DatabaseMemoryData> data = history.getMemoryDataList();
            HessianCompression.writeInt(out, data.size());
            for(DatabaseMemoryData dataEntry : data) {
                HessianCompression.writeLong(out, dataEntry.getTime());
                HessianCompression.writeLong(out, dataEntry.getMemoryUsageInBytes());
            }
        }
        catch (IOException e) {
            Logger.fatal(e);
        }
    }

    /** Only store memory data younger than NINETY_DAYS_MILLIS */
    private static List<DatabaseMemoryData> trimRecentModuleData(List<DatabaseMemoryData> dataList) {
        int endIndex = 0;
        long now = System.currentTimeMillis();
        for(DatabaseMemoryData data : dataList) {
            long ago = now - data.getTime();
            // Math.abs makes timestamps more than 90 days in the future also end the run.
            if(Math.abs(ago) > NINETY_DAYS_MILLIS) {
                break;
            }
            endIndex++;
        }
        // subList returns a view backed by the caller's list, not a copy.
        return dataList.subList(0, endIndex);
    }

    /** Only store memory data younger than THIRTY_DAYS_MILLIS */
    private static List<ServerMemoryData> dropOldServerData(List<ServerMemoryData> dataList) {
        int start = 0;
        long now = System.currentTimeMillis();
        for(ServerMemoryData data : dataList) {
            long ago = now - data.getTime();
            if(Math.abs(ago) <= THIRTY_DAYS_MILLIS) {
                break;
            }
            start++;
        }
        return dataList.subList(start, dataList.size());
    }

    private static void readMemoryFile(MemoryUsageManager receiver, File memFile) {
        try(InputStream in = new BufferedInputStream(new FileInputStream(memFile))) {
            int nextTag;
            // read() returns -1 only at end of stream, and each pass through the loop consumes one
            // whole record.
            while((nextTag = in.read()) != -1) {
                switch (nextTag) {
                    case TAG_SERVER_DATA_LIST: {
                        int listSize = HessianCompression.readNextInt(in);
                        List<ServerMemoryData> usageList = new ArrayList<>(listSize);
                        for (int i = 0; i < listSize; i++) {
                            long serverMemoryTime = HessianCompression.readNextLong(in);
                            long usedServerMemory = HessianCompression.readNextLong(in);
                            long maxServerMemory = HessianCompression.readNextLong(in);
                            long loadedDBSizeInBytes = HessianCompression.readNextLong(in);
                            usageList.add(
                                    new ServerMemoryData(serverMemoryTime, usedServerMemory, maxServerMemory, loadedDBSizeInBytes));
                        }
                        // A server list record hands its whole list to the receiver in one call,
                        // while TAG_SERVER_DATA records add samples one at a time.
                        receiver.addServerMemoryDataList(usageList);
                        break;
                    }
                    case TAG_MODULE_DATA: {
                        String moduleKey = HessianCompression.readString(in);
                        long timeStamp = HessianCompression.readNextLong(in);
                        long memoryUsage = HessianCompression.readNextLong(in);
                        receiver.addDatabaseMemoryData(new ModuleKey(moduleKey), new DatabaseMemoryData(timeStamp, memoryUsage));
                        break;
                    }
                    case TAG_MODULE_HISTORY: {
                        String moduleKey = HessianCompression.readString(in);
                        int listSize = HessianCompression.readNextInt(in);
                        List<DatabaseMemoryData> dataList = new ArrayList<>();
                        for (int i = 0; i < listSize; i++) {
                            long timeStamp = HessianCompression.readNextLong(in);
                            long memoryUsage = HessianCompression.readNextLong(in);
                            dataList.add(new DatabaseMemoryData(timeStamp, memoryUsage));
                        }
                        receiver.restoreMemoryData(new ModuleKey(moduleKey), dataList);
                        break;
                    }
                    case TAG_LEGACY_MODULE_USAGE: {
                        String moduleKey = HessianCompression.readString(in);
                        long memoryUsage = HessianCompression.readNextLong(in);
                        // These records carry no timestamp, so the time of loading is used
                        // instead.
                        receiver.addDatabaseMemoryData(new ModuleKey(moduleKey), new DatabaseMemoryData(System.currentTimeMillis(), memoryUsage));
                        break;
                    }
                    case TAG_LEGACY_SERVER_USAGE: {
                        long serverMemoryTime = HessianCompression.readNextLong(in);
                        long usedServerMemory = HessianCompression.readNextLong(in);
                        long maxServerMemory = HessianCompression.readNextLong(in);
                        // These records carry no loaded database size, so -1 is passed in its
                        // place.
                        receiver.addServerMemoryData(new ServerMemoryData(serverMemoryTime, usedServerMemory, maxServerMemory, -1));
                        break;
                    }
                    case TAG_SERVER_DATA: {
                        long serverMemoryTime = HessianCompression.readNextLong(in);
                        long usedServerMemory = HessianCompression.readNextLong(in);
                        long maxServerMemory = HessianCompression.readNextLong(in);
                        long loadedDBSizeInBytes = HessianCompression.readNextLong(in);
                        receiver.addServerMemoryData(
                                new ServerMemoryData(serverMemoryTime, usedServerMemory, maxServerMemory, loadedDBSizeInBytes));
                        break;
                    }
                    // An unknown tag is only logged, and the loop goes on, reading the next byte
                    // as a tag.
                    default:
                        Logger.fatal(Text.safeValueOf("error while reading memory file. Unknown flag: "+nextTag));
                }
            }
        }
        catch (IOException | WrongCharacterException e) {
            Logger.fatal(Text.valueOf("error while reading memory file. Skipping..."), e);
        }
    }

    /**
     * Resolves lisaDir/memory/memoryData.bin without touching the disk.
     */
    private static File getMemoryFile(File lisaDir) {
        File subFolder = new File(lisaDir, "memory");
        return new File(subFolder, "memoryData.bin");
    }

    /**
     * Called before every write to create the file and its parent folders. An IOException from
     * here reaches the caller's catch and is logged.
     */
    private static File createMemoryFile(File lisaDir) throws IOException {
        File f = getMemoryFile(lisaDir);
        FileSupport.createFileWithParentStructure(f);
        return f;
    }
}
