/*
 * Keeps the server's stored directory settings in the system database: the file server mode and
 * directory, and the root directory of the update server. It also derives the directories for
 * databases, objectbases, backups, JAAS and customer program files from the paths of the running
 * installation. The three stored values sit in indexed fields that are read and written through
 * the change manager of the current transaction, while the plain fields are filled only by the
 * persistence layer. An instance is built from XML or from panel data. The panel constructor
 * compares the new file server settings with the current section and records any difference in a
 * static flag, which getFileServerPanelMap reports. It also lists backup folders on disk as a
 * table report.
 */
package com.calnolio.sarah.server.config.directory;

import com.calnolio.file.DirectoryPath;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.misc.BackupStatusReportContainer;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories of the server: the file server directory (with whether the file server is on),
 * the root directory of the update server, and the directories derived from the local data of the
 * running version (databases, backups, customer program files). Read and written in the current
 * transaction of the system database.
 */
@Persistent
public final class DirectoriesConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {

    /**
     * The constructor reads this child and getLNElement writes it, so both sides use the same
     * name.
     */
    private static final String ELEMENT_NAME = "DirectoriesConfig";

    /**
     * Filled only through _ln_setFieldValue; the methods read the values through readField.
     */
    private Byte fileServerDirMode;
    private String fileServerDir;
    private String serverUpdateRootDir;

    /**
     * Must agree with the cases of the _ln_ switches below.
     */
    private static final int FILE_SERVER_DIR_MODE_INDEX = 0;
    private static final int FILE_SERVER_DIR_INDEX = 1;
    private static final int SERVER_UPDATE_ROOT_DIR_INDEX = 2;

    /**
     * Whether the file server settings were changed since the server started; the file server
     * takes them at the next start.
     */
    private static volatile boolean fileServerConfigChanged;

    /**
     * Reads the section from the child "DirectoriesConfig" of the element; the file server is off
     * when nothing is given.
     */
    public DirectoriesConfig(@NotNull LNElement parent) {
        Transaction txn = Transaction.current();
        LNElement element = parent.getChild(ELEMENT_NAME);
        // With no child, an empty element is used, so every attribute takes its default: the mode
        // is deactivated and both directories are null.
        if (element == null) {
            element = new LNElement(ELEMENT_NAME);
        }
        writeField(XMLUtil.getByte(element, "fileServerDirMode", SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_DEACTIVATED),
                FILE_SERVER_DIR_MODE_INDEX, txn);
        writeField(XMLUtil.getString(element, "fileServerDir", null), FILE_SERVER_DIR_INDEX, txn);
        writeField(XMLUtil.getString(element, "serverUpdateRootDir", null), SERVER_UPDATE_ROOT_DIR_INDEX, txn);
    }

    /**
     * Takes the file server settings of the panel; the root directory of the update server is kept
     * from the current section.
     */
    public DirectoriesConfig(@NotNull Map<String, Object> panelData) {
        Transaction txn = Transaction.current();
        // The current section is read before anything is written, so a DirectoriesConfig must
        // already exist in the system database root.
        Map<String, Object> current = SystemDatabaseRoot.current().getConfigManager().getDirectoriesConfig().getFileServerPanelMap();
        for (String key : new String[] { SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_MODE,
                SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR }) {
            // Accumulated with |= into a static, unpersisted flag, so once a save changes the mode
            // or directory it stays true until restart. Example: switching the mode on and then
            // back off in two saves leaves it true even though the values match the start.
            fileServerConfigChanged |= !java.util.Objects.equals(current.get(key), panelData.get(key));
        }
        // The panel values are stored as given. The mode must be a Byte, because getLNElement and
        // getFileServerDir cast it to one.
        writeField(panelData.get(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_MODE), FILE_SERVER_DIR_MODE_INDEX, txn);
        writeField(panelData.get(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR), FILE_SERVER_DIR_INDEX, txn);
        // The panel carries no update root, so the current value is copied;
        // setServerUpdateRootDirWithinTransaction changes it.
        writeField(SystemDatabaseRoot.current().getConfigManager().getDirectoriesConfig().getServerUpdateRootDirAsString(),
                SERVER_UPDATE_ROOT_DIR_INDEX, txn);
    }

    public DirectoriesConfig(LogConstructorElement element) {
        super(element);
    }

    public DirectoriesConfig(InstanceConstructorElement element) {
        super(element);
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        Transaction txn = Transaction.current();
        LNElement element = new LNElement(ELEMENT_NAME);
        // The mode is always written. Null directories are left out, and the XML constructor then
        // reads them back as null.
        element.setAttribute("fileServerDirMode", XMLUtil.toString(((Byte) readField(FILE_SERVER_DIR_MODE_INDEX, txn)).byteValue()));
        String dir = (String) readField(FILE_SERVER_DIR_INDEX, txn);
        if (dir != null) {
            element.setAttribute("fileServerDir", dir);
        }
        String updateRoot = (String) readField(SERVER_UPDATE_ROOT_DIR_INDEX, txn);
        if (updateRoot != null) {
            element.setAttribute("serverUpdateRootDir", updateRoot);
        }
        return element;
    }

    // ---- directories of the running version

    /**
     * @return the directory the file server uses when no other is set
     */
    @NotNull
    public static File getDefaultFileServerDirectory() {
        return new File(SarahPathes.getInstance().getCurrentLocalDataDir(), "fileserver");
    }

    /**
     * @return the directory the database files of the model are kept in
     */
    @NotNull
    public static File getCurrentDatabaseDir(@NotNull ModelKey modelKey) {
        // The database root comes from ServerConfig's DirectoriesConfig, not this instance. The
        // subdirectory is the model key's string.
        return new File(ServerConfig.getInstance().getDirectoriesConfig().getCurrentIMDBRootDir(), modelKey.toString());
    }

    /**
     * @return the directory the objectbases of the model are kept in
     */
    @NotNull
    public static DirectoryPath getCurrentObjectbaseDir(@NotNull ModelKey modelKey) {
        return DirectoryPath.of(new File(getCurrentDatabaseDir(modelKey), "objectbases").getAbsolutePath());
    }

    /**
     * @return the directory of the databases: the one set for the server, else the standard one
     */
    @NotNull
    public File getCurrentIMDBRootDir() {
        String path = ServerConfig.getInstance().getIMDBDirPath();
        // A null or empty configured path falls back to "imdb" under the local data directory.
        return path == null || path.isEmpty() ? getStandardIMDBRootDir() : new File(path);
    }

    @NotNull
    private static File getStandardIMDBRootDir() {
        return new File(SarahPathes.getInstance().getCurrentLocalDataDir(), "imdb");
    }

    @NotNull
    public File getStandardBackupDir() {
        return new File(SarahPathes.getInstance().getCreatedFilesDirectory(), "backup");
    }

    @NotNull
    public File getJaasProgramFilesDir() {
        return new File(SarahPathes.getInstance().getConfigDir(), "jaas");
    }

    @NotNull
    public File getCustomerProgramFilesDir() {
        // Lies under the config directory for all models, whereas getCustomerProgramDatabaseDir
        // gives one directory per model under its database directory.
        return new File(SarahPathes.getInstance().getConfigDir(), "customerprograms");
    }

    @NotNull
    public File getCustomerProgramDatabaseDir(@NotNull ModelKey modelKey) {
        return new File(getCurrentDatabaseDir(modelKey), "customerprograms");
    }

    // ---- file server

    /**
     * @return the directory of the file server, null while the file server is off
     */
    @Nullable
    public File getFileServerDir() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            // Only the ACTIVATED mode yields a directory; any other mode returns null.
            byte mode = (Byte) readField(FILE_SERVER_DIR_MODE_INDEX, txn);
            if (mode != SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_ACTIVATED) {
                return null;
            }
            String dir = (String) readField(FILE_SERVER_DIR_INDEX, txn);
            // When active, a null or empty directory means the default "fileserver" directory.
            return dir == null || dir.isEmpty() ? getDefaultFileServerDirectory() : new File(dir);
        });
    }

    @NotNull
    public Map<String, Object> getFileServerPanelMap() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            Map<String, Object> result = new HashMap<>();
            // The panel constructor compares these two raw values key by key with the panel data
            // to set the changed flag.
            result.put(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_MODE, readField(FILE_SERVER_DIR_MODE_INDEX, txn));
            result.put(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR, readField(FILE_SERVER_DIR_INDEX, txn));
            // The standard directory and the flag are for display only and are not compared.
            result.put(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.STANDARD_FILE_SERVER_DIR, getDefaultFileServerDirectory().getAbsolutePath());
            result.put(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_CONFIG_CHANGED, fileServerConfigChanged);
            return result;
        });
    }

    /**
     * @return the directory of the databases set for the server ("imdbDir", absent for the standard
     *         one) and the standard directory ("standardIMDBDir")
     */
    @NotNull
    public Map<String, String> getIMDBPanelMap() {
        Map<String, String> result = new HashMap<>();
        // Read from ServerConfig, not from this section; a null or empty path leaves "imdbDir"
        // out.
        String path = ServerConfig.getInstance().getIMDBDirPath();
        if (path != null && !path.isEmpty()) {
            result.put("imdbDir", path);
        }
        result.put("standardIMDBDir", getStandardIMDBRootDir().getAbsolutePath());
        return result;
    }

    // ---- update server

    @Nullable
    public String getServerUpdateRootDirAsString() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (String) readField(SERVER_UPDATE_ROOT_DIR_INDEX, Transaction.current()));
    }

    @NotNull
    public Optional<DirectoryPath> getServerUpdateRootDirPath() {
        String dir = getServerUpdateRootDirAsString();
        // A null or empty stored value gives an empty Optional.
        return dir == null || dir.isEmpty() ? Optional.empty() : Optional.of(DirectoryPath.of(dir));
    }

    /**
     * Sets the root directory of the update server in the current transaction.
     */
    public void setServerUpdateRootDirWithinTransaction(@Nullable String dir) {
        // Writes directly in Transaction.current(), without a SystemDatabase access wrapper.
        writeField(dir, SERVER_UPDATE_ROOT_DIR_INDEX, Transaction.current());
    }

    // ---- backups

    /**
     * @return the backups found in the directory: one row per backed-up database of each backup
     *         folder, newest first
     */
    @NotNull
    public BackupStatusReportContainer getHistoricalBackupStatusReport(@NotNull String backupDirectory) {
        SimpleTableReport report = new SimpleTableReport();
        // The columns are in the order each row adds its values below: backup folder, database
        // name, size, last change.
        report.addColumn((byte) 1, UIText.DE("Datensicherung"), false);
        report.addColumn((byte) 1, UIText.DE("Datenbank"), false);
        report.addColumn((byte) 3, UIText.DE("Dateigröße"), false);
        report.addColumn((byte) 3, UIText.DE("letzte Änderung"), false);
        // Only subfolders whose names start with "backup " count. listFiles returns null when the
        // path is not a readable directory, and the report then has no rows.
        File[] backups = new File(backupDirectory).listFiles(file -> file.isDirectory() && file.getName().startsWith("backup "));
        if (backups != null) {
            // Folders are sorted by name in descending order; the archives inside each are sorted
            // ascending.
            Arrays.sort(backups, Comparator.comparing(File::getName).reversed());
            for (File backup : backups) {
                // A folder whose contents cannot be listed is skipped.
                File[] archives = backup.listFiles(file -> file.isFile() && file.getName().endsWith(".lnarc"));
                if (archives == null) {
                    continue;
                }
                Arrays.sort(archives, Comparator.comparing(File::getName));
                for (File archive : archives) {
                    SimpleTableReport.Row row = report.addRow();
                    row.addValue(backup.getName());
                    // The ".lnarc" suffix is cut off, so "main.lnarc" is shown as "main".
                    row.addValue(archive.getName().substring(0, archive.getName().length() - ".lnarc".length()));
                    row.addValue(FileUtil.toReadableFilesizeString(archive.length()));
                    row.addValue(LisaTimeUtil.getFormattedTimeStamp(archive.lastModified()));
                }
            }
        }
        // The heading names the directory that was scanned.
        return new BackupStatusReportContainer(report, UIText.textDE("Datensicherungen in '%1'").param("%1", Text.safeValueOf(backupDirectory)).build());
    }

    // ---- persistence

    @Override
    public Object _ln_getFieldValue(int index) {
        // Index order follows the *_INDEX constants; any other index throws.
        switch (index) {
            case 0:
                return fileServerDirMode;
            case 1:
                return fileServerDir;
            case 2:
                return serverUpdateRootDir;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                fileServerDirMode = (Byte) value;
                return;
            case 1:
                fileServerDir = (String) value;
                return;
            case 2:
                serverUpdateRootDir = (String) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Must equal the number of indexed cases above.
        return 3;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "fileServerDirMode";
            case 1:
                return "fileServerDir";
            case 2:
                return "serverUpdateRootDir";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        return false;
    }

    private Object readField(int index, Transaction txn) {
        // Reads go through the change manager of the given transaction rather than the plain
        // fields.
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        // Writes go through the change manager too; _ln_setFieldValue is left to the persistence
        // layer.
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
}
