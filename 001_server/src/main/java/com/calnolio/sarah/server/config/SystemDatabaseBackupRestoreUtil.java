/*
 * Writes an encrypted backup of the system database and reads one back for restore. A backup first
 * gathers XML elements from the OTP database, the system config and license model, the user model
 * and the user meta data into one set. It then writes each element as its own XML file inside a
 * BackupFile under local_data/config, adds the change event data and packs everything into an
 * lnconf file. A restore opens system_db.lnconf with the same computer secret key and gathers its
 * XML elements under a single "Root" element. It returns them together with the change event log
 * file.
 */
package com.calnolio.sarah.server.config;

import com.calnolio.base.crypto.ClearableByteArray;
import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.sarah.server.config.container.SystemDatabaseRestoreContainer;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.LNDatabaseFileManager;
import com.calnolio.sarah.shared.misc.SystemDatabaseAccessException;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.database.model.UserModelRoot;
import com.calnolio.user.database.model.UserUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarEntry;

import ln.base_data.text.Name;
import ln.base_io_old.WontCloseJarInputStream;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ReadAccess;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Util class for creating backups and restoring the system IMDB from backup.
 */
public class SystemDatabaseBackupRestoreUtil {

    /**
     * Element name passed to UserMetaDataService when the user meta data is exported for the
     * backup.
     */
    static final String USER_META_DATA_ELEMENT_NAME = "UserMetaData";


    /**
     * Creates a backup file in the sarah server application directory.
     *
     * @param programDirectory The release version.
     */
    public static void createDatabaseBackup(@NotNull final SwReleaseDirectory programDirectory)
            throws IOException, WrongCharacterException, DatabaseException, TimeoutException, DatabaseAccessException {
        // Resolves the release's version directory and hands off to the Path overload, so both
        // overloads write the same layout.
        final SarahPathes pathes = SarahPathes.getInstance();
        createDatabaseBackup(pathes.getVersionDir(programDirectory));
    }


    /**
     * Creates a backup file at the given <code>directory</code>.
     *
     * @param directory The root directory, at which the backup file will be stored.
     */
    public static void createDatabaseBackup(@NotNull final Path directory)
            throws IOException, WrongCharacterException, DatabaseException, TimeoutException, DatabaseAccessException {

        //collect xml elements not known to the change event subsystem
        final Set<LNElement> nonChangeEventsubsystemElements = new HashSet<>();
        // All four collectors run before any file is created, so every read access finishes before
        // the backup is written. The set is a HashSet, so the later write order is not fixed, and
        // elements that compare equal are kept once.
        addOTPKeyBackup(nonChangeEventsubsystemElements);
        addSystemConfigBackup(nonChangeEventsubsystemElements);
        addUserModelBackup(nonChangeEventsubsystemElements);
        addUserMetaDataBackup(nonChangeEventsubsystemElements);

        //create backup file inside a "local_data/config" folder
        final TempDir tempDir = DefaultTempDirManager.getInstance().createTempSubDir();
        // makeValid turns "system_db" into a string the ModelKey accepts; this key names the
        // backup.
        final ModelKey systemUid = new ModelKey(Name.valueOf(ModelKey.makeValid("system_db")));
        final File localDataDir = directory.resolve("local_data").resolve("config").toFile();
        FileSupport.createDirectoryWithParentStructure(localDataDir);
        // The key and the BackupFile are closed in reverse order when the block ends.
        // createLNCONFFile must come last, after the XML files and the change event data have been
        // added.
        try(ClearableByteArray key = ProgramPaths.get().programDirectory.computerInfo().key.secret.toPlainText();
            BackupFile file = new BackupFile(localDataDir, systemUid, key.array(), tempDir)) {

            //write collected elements as xml files
            writeXmlBackups(file, nonChangeEventsubsystemElements);
            //fill change event backup
            fillChangeEventBackup(file);
            //create the backup file
            file.createLNCONFFile();
        }
        // The temp directory was handed to the BackupFile, so it is removed only after that file
        // has been closed.
        DefaultTempDirManager.getInstance().deleteTempSubDir(tempDir);
    }

    /**
     * Each element gets its own XML file keyed by the element's name under the writer's root
     * element. loadXmlElements later fetches the child with that same key, so the file key and the
     * element name must match.
     */
    private static void writeXmlBackups(BackupFile file, Set<LNElement> elements) throws IOException {
        for (LNElement xmlElement : elements) {
            final XMLFileWriter xmlFileWriter = file.getXMLFileWriter(xmlElement.getName());
            xmlFileWriter.setVersionID("1.0");
            xmlFileWriter.getRootElement().addChild(xmlElement);
            xmlFileWriter.close();
        }
    }

    /**
     * The change event handler fills the backup under write access on the system IMDB. Its checked
     * exceptions are wrapped in SystemDatabaseAccessException because the lambda cannot throw
     * them.
     */
    private static void fillChangeEventBackup(BackupFile file) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            final PersistentChangeEventReadWriteHandler eventReadWriteHandler =
                    SystemDatabaseRoot.current().getChangeEventReadWriteHandler();
            try {
                eventReadWriteHandler.fillBackupFile(file, null);
            } catch (IOException | DatabaseException e) {
                throw new SystemDatabaseAccessException(e);
            }
        });
    }

    /**
     * The OTP key lives in its own database. It is therefore read through that database's access
     * executor, where OTPRoot.current() resolves to the OTP root, and not through the system IMDB
     * helpers.
     */
    private static void addOTPKeyBackup(Set<LNElement> nonChangeEventsubsystemElements)
            throws DatabaseException, TimeoutException, DatabaseAccessException {
        // read the OTP key element through the access executor of the OTP database
        final ReadAccess<LNElement> readAccess = ReadAccess.createReadAccess("OTPKeyBackup",
                () -> OTPRoot.current().getLNElement());
        final LNElement otpKeyElement = SystemDatabase.getInstance()
                .getDatabase(SystemDatabase.OTP_DATABASE)
                .getDatabaseAccessExecutor()
                .execute(readAccess);
        nonChangeEventsubsystemElements.add(otpKeyElement);
    }

    /**
     * Config and license elements are read together inside one read access on the system IMDB.
     */
    private static void addSystemConfigBackup(Set<LNElement> nonChangeEventsubsystemElements) {
        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            nonChangeEventsubsystemElements.add(SystemDatabaseRoot.current().getConfigManager().getLNElement());
            nonChangeEventsubsystemElements.add(SystemDatabaseRoot.current().getLicenseModel().getLNElement());
        });
    }

    /**
     * Both the user model element and the user model meta info are taken from the same
     * UserModelRoot within one read access.
     */
    private static void addUserModelBackup(Set<LNElement> nonChangeEventsubsystemElements) {
        SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            final UserModelRoot userModelRoot = UserModelRoot.current();
            nonChangeEventsubsystemElements.add(userModelRoot.getUserModel().getXMLElementForSystemDB());
            nonChangeEventsubsystemElements.add(userModelRoot.createMetaInfo().getXMLElement());
        });
    }

    private static void addUserMetaDataBackup(Set<LNElement> nonChangeEventsubsystemElements) {
        // The meta data module IMDB is loaded for backup first, so that readFromImdb can read it.
        // The read runs under the current session's anonymous user id, and its element is returned
        // from the access and added to the set afterwards.
        final LNElement element = SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            DatabaseUtils.loadIMDBForBackup(Transaction.current().getIMDB().getDatabase()
                    .getIMDB(UserUtil.USER_META_DATA_MODULE_ID), true);
            final String userId = SessionManager.instance().getCurrentSessionAnonymousUserId();
            final LNElement data = UserModelRoot.current().readFromImdb("addUserMetaDataElement", userId,
                    UserUtil.USER_META_DATA_MODULE_ID, () -> {
                        return UserMetaDataService.get().getXMLElement(USER_META_DATA_ELEMENT_NAME);
                    });
            return data;
        });
        nonChangeEventsubsystemElements.add(element);
    }

    /**
     * Reads the <code>system_db.lnconf</code> file and returns a container that contains a root for the
     * {@link SystemDatabaseRoot} and a data structure that includes data for restoring the change event subsystem.
     *
     * @param restoredTempDirectory The temp directory used while restoring the backup file.
     * @return the restore container, consisting of a XML root and the change event restoring data
     */
    @NotNull
    static SystemDatabaseRestoreContainer restoreSystemDatabase(TempDir restoredTempDirectory) throws IOException, DatabaseException {
        final String fileName = "system_db.lnconf";
        final LNElement xmlRoot = new LNElement("Root");

        final File fileToRestore;

        // Opens the restore file over SYSTEM_DB_FILE with the plain-text computer key and the
        // given temp directory.
        try (ClearableByteArray key = ProgramPaths.get().programDirectory.computerInfo().key.secret.toPlainText();
            RestoreFile restoreFile = new RestoreFile(fileName, SystemDatabase.SYSTEM_DB_FILE, null, false,
                    key.array(), restoredTempDirectory)) {
            // The change event log file is captured inside the block so it can still be returned
            // after the RestoreFile is closed.
            fileToRestore = restoreFile.getChangeEventLogFile();
            try {
                // If loading the keyed XML files throws IllegalArgumentException, the XML entries
                // are read straight from the lnconf archive instead.
                loadXmlElements(restoreFile, xmlRoot::addChild);
            } catch (IllegalArgumentException e) {
                // fall back to reading the xml entries of the lnconf file directly
                readXmlElementsFromLnconf().forEach(xmlRoot::addChild);
            }
        }

        // The database file is removed after its content has been extracted. If deletion fails, it
        // is scheduled for removal when the JVM exits.
        boolean fileDeleted = SystemDatabase.SYSTEM_DB_FILE.delete();
        if (!fileDeleted) {
            SystemDatabase.SYSTEM_DB_FILE.deleteOnExit();
        }

        return SystemDatabaseRestoreContainer.of(xmlRoot, fileToRestore);
    }

    @NotNull
    private static Set<LNElement> readXmlElementsFromLnconf() throws IOException {

        WontCloseJarInputStream jarInputStream;
        // The key is only needed to open the stream, so it is closed right after the stream has
        // been created.
        try (ClearableByteArray key = ProgramPaths.get().programDirectory.computerInfo().key.secret.toPlainText()) {
            jarInputStream = LNDatabaseFileManager
                    .getNotClosingLNCONFJarInputStream(SystemDatabase.SYSTEM_DB_FILE, key.array());
        }

        Set<LNElement> xmlElements = new HashSet<>();
        try {
            JarEntry e = jarInputStream.getNextJarEntry();
            while (e != null) {
                String filename = e.getName();
                // Only .xml entries are parsed, and each parse reads the current entry's data from
                // the shared stream. This fallback yields each file's root element, whereas
                // loadXmlElements yields the child named by the key.
                if (filename.endsWith(".xml")) {
                    final LNElement xmlRoot = XMLUtil.createXMLDocumentGetRoot(jarInputStream, false);
                    xmlElements.add(xmlRoot);
                }
                e = jarInputStream.getNextJarEntry();
            }
        } finally {
            // The XML parser may close the stream after each entry; the wrapper ignores ordinary
            // close so later entries stay readable, and reallyClose releases it at the end.
            jarInputStream.reallyClose();
        }

        return xmlElements;
    }



    /**
     * For each XML key, the file is loaded and the child named by that key is taken from its root,
     * reversing what writeXmlBackups did.
     */
    private static void loadXmlElements(RestoreFile restoreFile, Consumer<LNElement> elementConsumer) throws IOException {
        for (String key : restoreFile.getAllXMLKeys()) {
            final XMLFileReader xmlFileReader = restoreFile.getXMLFileReader(key);
            xmlFileReader.load();
            final LNElement root = xmlFileReader.getRootElement();
            final LNElement xmlElement = root.getChild(key);
            elementConsumer.accept(xmlElement);
        }
    }
}
