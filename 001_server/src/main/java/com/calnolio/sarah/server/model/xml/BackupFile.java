/*
 * Collects the parts of a backup as entries and packs them into one archive through
 * LNDatabaseFileManager.getJarOutputStream. The constructor creates a container dir and an XML dir
 * under a root temp dir. Parts are added as XML documents written to encrypted temp files, as
 * container and change-event files, or as files the caller writes through a returned stream.
 * createFile writes all entries into a timestamped folder as <modelKey>.lnarc, and
 * createLNCONFFile writes them as <modelKey>.lnconf. Writers from createXMLWriter keep their
 * streams open until close(), so close() must run before an archive is written.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.changeevent.server.ChangeEventFileHolder;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.lisa.io.temporary.TempFile;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.sarah.shared.LNDatabaseFileManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;

import ln.base_data.time.point.DateTime;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.FormatUtil;
import ln.base_util.StringUtil;
import ln.base_util.SystemUtil;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;
import ln.xml.LNXMLStreamException;
import ln.xml.LNXMLStreamWriter;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for creating Lisa backup archive files.
 * Various parts of the backup data are added and ready archive files can be created from this
 * instance.
 */
public class BackupFile implements AutoCloseable, ChangeEventFileHolder {
   /**
    * Entry-name prefixes: XML documents get "xml_" before the name and ".xml" after it, and
    * container files go under "containerfiles/". Change-event files get "changeEventFile" directly
    * followed by the file name, with no separator.
    */
   static final String xmlPrefix = "xml_";
   static final String containerPrefix = "containerfiles/";
   static final String changeEventPrefix = "changeEventFile";
   private static final char dashChar = '-';
   private static final char spaceChar = ' ';
   /**
    * Entries in the order they were added; writeArchive stores them in this same order.
    */
   private final List<BackupEntry> entries = new ArrayList<>();
   /**
    * Streams behind the writers handed out by createXMLWriter, kept so that close() can close
    * them.
    */
   private final List<OutputStream> openStreams = new ArrayList<>();
   private final ModelKey modelKey;
   private final byte[] encryptionKey;
   // zip local file header signature "PK\3\4": such content is already compressed
   private static final int storedMarker = 1347093252;
   private DefaultTempDirManager tempDirManager = DefaultTempDirManager.getInstance();
   /**
    * If this is null at construction, initTempDirs creates a new root; containerDir and xmlDir are
    * created as subdirectories of it.
    */
   private TempDir rootTempDir;
   private TempDir containerDir;
   private TempDir xmlDir;
   private File outputDir;

   /**
    * Uses the login secret's key as the archive password.
    */
   public BackupFile(File outputDir, ModelKey modelKey, LoginSecret loginSecret,
         TempDir rootTempDir) {
      this(outputDir, modelKey, loginSecret.getKey(), rootTempDir);
   }

   public BackupFile(File outputDir, ModelKey modelKey, byte[] encryptionKey, TempDir rootTempDir) {
      this.modelKey = modelKey;
      this.encryptionKey = encryptionKey;
      this.outputDir = outputDir;
      this.rootTempDir = rootTempDir;
      initTempDirs();
   }

   /**
    * Runs only from the constructor, and a failure becomes an IllegalStateException, so no
    * instance exists without its temp dirs.
    */
   private void initTempDirs() {
      try {
         if (rootTempDir == null) {
            rootTempDir = tempDirManager.createTempSubDir();
         }
         containerDir = tempDirManager.createTempSubDir(rootTempDir);
         xmlDir = tempDirManager.createTempSubDir(rootTempDir);
      } catch (IOException e) {
         throw new IllegalStateException(
               "snh: Couldn't create temporary directories for backup file creation!");
      }
   }

   /**
    * The directory that addFile writes into, as a JDK path.
    */
   public Path getContainerDir() throws IOException {
      return JdkFileBridge.toJdkPath(containerDir.getDirectoryPath());
   }

   /**
    * Writes every entry to outputDir/backup <stamp>/<modelKey>.lnarc in VERSION_2_0 format and
    * returns that archive file. The stamp has the form year-MM-dd HH-mm-ss: each part after the
    * year gets "00" in front and is cut to two characters by FormatUtil.right, so month 3 becomes
    * "003" and then "03", and month 12 becomes "0012" and then "12".
    */
   public File createFile() throws IOException {
      DateTime now = DateTime.now();
      String dateString = String.valueOf(now.getDate().getYear()) + dashChar + FormatUtil
            .right("00" + now.getDate().getMonth(), 2) + dashChar + FormatUtil
            .right("00" + now.getDate().getDay(), 2) + spaceChar + FormatUtil
            .right("00" + now.getTimeOfDay().getHours(), 2) + dashChar + FormatUtil
            .right("00" + now.getTimeOfDay().getMinutes(), 2) + dashChar + FormatUtil
            .right("00" + now.getTimeOfDay().getSeconds(), 2);
      File writeFile = new File(outputDir, "/backup " + dateString);
      // The folder is created, with any parents, only when it is missing; a second call within the
      // same second reuses it.
      if (!writeFile.exists()) {
         if (!writeFile.mkdirs()) {
            throw new IOException("Could not create " + writeFile);
         }
      }
      File archiveFile = new File(writeFile, modelKey + ".lnarc");
      writeArchive(archiveFile, entries, encryptionKey,
            LNDatabaseFileManager.LNFileFormat.VERSION_2_0);
      return archiveFile;
   }

   /**
    * Writes the same entries in LNCONF format directly into outputDir, with no timestamp folder.
    */
   public void createLNCONFFile() throws IOException {
      writeArchive(new File(outputDir, modelKey + ".lnconf"), entries,
            encryptionKey, LNDatabaseFileManager.LNFileFormat.LNCONF);
   }

   /**
    * The entry is named "containerfiles/" plus the file name, and the file is deleted after
    * archiving only when deleteAfterUse is true.
    */
   public void addContainerFile(File file, boolean deleteAfterUse) {
      addEntry(file, deleteAfterUse, containerPrefix + file.getName());
   }

   private void addEntry(File file, boolean deleteAfterUse, String entryName) {
      entries.add(new FileBackupEntry(file, deleteAfterUse, entryName));
   }

   /**
    * Change-event files are always deleted once they are stored in the archive.
    */
   public void addChangeEventFile(File file) {
      entries.add(new FileBackupEntry(file, true, changeEventPrefix + file.getName()));
   }

   /**
    * The element is serialised into a new encrypted temp file right away, so the archive gets the
    * document as it is at this call. The temp file is deleted after archiving.
    */
   public synchronized void addXMLFile(LNElement xmlFile) throws IOException {
      TempFile xmlTmpFile = tempDirManager.createEncryptedTempFile(xmlDir);
      XMLUtil.flushDocument(xmlFile,
            JdkIoBridge.asJdkOutputStream(xmlTmpFile.createWritableByteTunnel()), true);
      entries.add(new TempFileBackupEntry(xmlTmpFile, true, xmlPrefix + xmlFile.getName() + ".xml"));
   }

   /**
    * Creates the file under containerDir, including its parent folders, and returns a stream that
    * the caller owns and must close before the archive is written. The entry name is the plain
    * relative path with no prefix: subfolder "a" and name "b.txt" give "a", the separator, then
    * "b.txt", while a null or empty subfolder gives just "b.txt". The file is kept after
    * archiving.
    */
   public OutputStream addFile(@Nullable String subfolder, String fileName) throws IOException {
      String entryName = StringUtil.isEmpty(subfolder) ? fileName :
            subfolder + File.separator + fileName;
      File newFile = new File(JdkFileBridge.toJdkPath(containerDir.getDirectoryPath()).toFile(),
            entryName);
      FileSupport.createFileWithParentStructure(newFile);
      entries.add(new FileBackupEntry(newFile, false, entryName));
      return new FileOutputStream(newFile);
   }

   /**
    * The entry is added at once, before any content exists, and the stream is registered in
    * openStreams. The caller must finish the writer and close() must run before createFile, so
    * that the temp file holds the whole document. IO and XML errors are rethrown as
    * IllegalStateException.
    */
   synchronized LNXMLStreamWriter createXMLWriter(String name, LNElement rootElement) {
      try {
         TempFile xmlTmpFile = tempDirManager.createEncryptedTempFile(xmlDir);
         OutputStream targetStream = JdkIoBridge
               .asJdkOutputStream(xmlTmpFile.createWritableByteTunnel());
         LNXMLStreamWriter newWriter = new LNXMLStreamWriter(targetStream, false);
         openStreams.add(targetStream);
         newWriter.startDocument(rootElement);
         entries.add(new TempFileBackupEntry(xmlTmpFile, true, xmlPrefix + name + ".xml"));
         return newWriter;
      } catch (IOException | LNXMLStreamException e) {
         throw new IllegalStateException(e.getClass().getName() + ": " + e.getMessage());
      }
   }

   public XMLFileWriter getXMLFileWriter(String name) {
      return new XMLFileWriter(this, name);
   }

   @Override
   public void close() {
      closeStreams();
   }

   /**
    * For each entry, opens a jar entry under its name, chooses a compression level, copies the
    * content and then calls cleanUp. Files marked for deletion are therefore removed one at a time
    * as soon as they are stored. getInputStream is called twice per entry: once to peek at the
    * first bytes and once to copy.
    */
   static void writeArchive(@NotNull File file, @NotNull List<BackupEntry> inputFiles,
         @NotNull byte[] password, LNDatabaseFileManager.LNFileFormat fileFormat)
         throws IOException {
      IOService ioService = IOService.get();
      try (JarOutputStream jarStream = LNDatabaseFileManager
            .getJarOutputStream(file, password, fileFormat, false)) {
         for (BackupEntry entry : inputFiles) {
            String name = entry.getName();
            jarStream.putNextEntry(new JarEntry(name));
            // The first four bytes are read as a big-endian int and compared with storedMarker. An
            // entry shorter than four bytes is simply compressed.
            DataInputStream peekingStream = new DataInputStream(
                  new BufferedInputStream(entry.getInputStream()));
            byte[] head = peekingStream.readNBytes(4);
            int peek = head.length < 4 ? 0 : ByteBuffer.wrap(head).getInt();
            peekingStream.close();
            // On Mac OS X the level is never set here, so every entry keeps the stream's current
            // level.
            if (!SystemUtil.isMac_OS_X()) {
               // Content that starts with a zip header is stored without compressing it again.
               // Everything else uses the default level, including entries shorter than four
               // bytes, whose peek is 0.
               if (peek == storedMarker) {
                  jarStream.setLevel(Deflater.NO_COMPRESSION);
               } else {
                  jarStream.setLevel(Deflater.DEFAULT_COMPRESSION);
               }
            }
            ioService.copyStreams(entry.getInputStream(), jarStream, true, false, null);
            entry.cleanUp();
         }
         jarStream.flush();
      }
   }

   /**
    * Builds an entry that is never deleted after archiving, for callers that pass their own entry
    * list to writeArchive.
    */
   static BackupEntry createEntry(@NotNull File file, @NotNull String name) {
      return new FileBackupEntry(file, false, name);
   }

   private void closeStreams() {
      openStreams.forEach(FileSupport::close);
   }

   /**
    * getInputStream must return a fresh stream on each call because writeArchive reads every entry
    * twice. cleanUp runs once, after the entry is stored.
    */
   interface BackupEntry {
      String getName();

      InputStream getInputStream() throws FileNotFoundException, IOException;

      void cleanUp() throws IOException;
   }

   /**
    * Opens a new FileInputStream on each call; cleanUp deletes the file through LisaFileSupport
    * only when deleteAfterUse is set.
    */
   static class FileBackupEntry implements BackupEntry {
      private File file;
      private boolean deleteAfterUse;
      private String entryName;

      private FileBackupEntry(File file, boolean deleteAfterUse, String entryName) {
         this.file = file;
         this.deleteAfterUse = deleteAfterUse;
         this.entryName = entryName;
      }

      public String getName() {
         return entryName;
      }

      public InputStream getInputStream() throws FileNotFoundException {
         return new FileInputStream(file);
      }

      @Override
      public void cleanUp() {
         if (deleteAfterUse) {
            LisaFileSupport.deleteFileAndLogExceptions(file, false);
         }
      }
   }

   /**
    * Reads the temp file through a new readable tunnel on each call, and deletes it through the
    * temp dir manager when deleteAfterUse is set.
    */
   private static class TempFileBackupEntry implements BackupEntry {
      private TempFile tempFile;
      private boolean deleteAfterUse;
      private String entryName;

      private TempFileBackupEntry(TempFile tempFile, boolean deleteAfterUse, String entryName) {
         this.tempFile = tempFile;
         this.deleteAfterUse = deleteAfterUse;
         this.entryName = entryName;
      }

      public String getName() {
         return entryName;
      }

      public InputStream getInputStream() throws IOException {
         return JdkIoBridge.asJdkInputStream(tempFile.createReadableByteTunnel());
      }

      @Override
      public void cleanUp() throws IOException {
         if (deleteAfterUse) {
            DefaultTempDirManager.getInstance().deleteTempFile(tempFile);
         }
      }
   }
}
