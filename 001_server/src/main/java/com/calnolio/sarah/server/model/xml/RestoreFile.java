package com.calnolio.sarah.server.model.xml;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.shared.LNDatabaseFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import ln.base_io_old.util.filehandling.FileSupport;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a backup archive written by {@link BackupFile}: the archive is unpacked into the given
 * temporary directory, and its XML files (by sub-model key), container files, further files and
 * change event file are then read from there.
 */
public class RestoreFile implements AutoCloseable {

    private final String originalFileName;
    private final Path directory;
    private final Map<String, File> xmlFiles = new LinkedHashMap<>();
    private final Map<String, File> containerFiles = new LinkedHashMap<>();
    @Nullable
    private File changeEventLogFile;
    private final List<InputStream> openStreams = new ArrayList<>();
    @Nullable
    private final ModelMetaInfo metaInfo;

    public RestoreFile(@NotNull String originalFileName, @NotNull File archive, @Nullable StatusListener status, boolean verify,
                       @NotNull LoginSecret secret, @NotNull TempDir tempDir) throws IOException {
        this(originalFileName, archive, status, verify, secret.getKey(), tempDir);
    }

    /**
     * Unpacks the archive and reads its meta information. Every entry is read to its end, so a
     * damaged archive fails here whether or not it is to be verified.
     *
     * @throws IOException if the archive cannot be read
     */
    public RestoreFile(@NotNull String originalFileName, @NotNull File archive, @Nullable StatusListener status, boolean verify,
                       @NotNull byte[] key, @NotNull TempDir tempDir) throws IOException {
        this.originalFileName = originalFileName;
        this.directory = JdkFileBridge.toJdkPath(tempDir.getDirectoryPath());
        try (JarInputStream jar = LNDatabaseFileManager.getJarInputStream(archive, key)) {
            JarEntry entry;
            while ((entry = jar.getNextJarEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                Path target = directory.resolve(name).normalize();
                if (!target.startsWith(directory)) {
                    throw new IOException("Invalid entry in " + originalFileName + ": " + name);
                }
                Files.createDirectories(target.getParent());
                try (OutputStream out = Files.newOutputStream(target)) {
                    jar.transferTo(out);
                }
                if (name.startsWith(BackupFile.xmlPrefix) && name.endsWith(".xml")) {
                    xmlFiles.put(name.substring(BackupFile.xmlPrefix.length(), name.length() - ".xml".length()), target.toFile());
                } else if (name.startsWith(BackupFile.changeEventPrefix)) {
                    changeEventLogFile = target.toFile();
                } else if (name.startsWith(BackupFile.containerPrefix)) {
                    containerFiles.put(name.substring(BackupFile.containerPrefix.length()), target.toFile());
                }
            }
        }
        if (containsSubModelKey(ModelMetaInfo.META_INFO_SUBMODEL_KEY)) {
            try (XMLFileReader reader = getXMLFileReader(ModelMetaInfo.META_INFO_SUBMODEL_KEY)) {
                reader.load();
                metaInfo = new ModelMetaInfo(reader.getRootElement());
            }
        } else {
            metaInfo = null;
        }
    }

    @NotNull
    public String getOriginalFileName() {
        return originalFileName;
    }

    /**
     * @return the change event file of the backup, null if it has none
     */
    @Nullable
    public File getChangeEventLogFile() {
        return changeEventLogFile;
    }

    @NotNull
    public Set<String> getAllXMLKeys() {
        return xmlFiles.keySet();
    }

    public boolean containsSubModelKey(@NotNull String subModelKey) {
        return xmlFiles.containsKey(subModelKey);
    }

    @NotNull
    public XMLFileReader getXMLFileReader(@NotNull String subModelKey) {
        return new XMLFileReader(this, subModelKey);
    }

    /**
     * @return a reader over the XML file of the sub-model; closed by {@link #closeInputStreams()} at
     *         the latest
     */
    @NotNull
    XMLReader createXMLReader(@NotNull String subModelKey) throws IOException {
        return new XMLReader(openStream(xmlFile(subModelKey)));
    }

    @NotNull
    LNElement loadSubModelRootElement(@NotNull String subModelKey) throws IOException {
        return XMLUtil.createXMLDocumentGetRoot(new FileInputStream(xmlFile(subModelKey)), true);
    }

    /**
     * @return the file the backup holds under the folder and name, null if it holds none
     */
    @Nullable
    public File getFile(@Nullable String subfolder, @NotNull String fileName) {
        Path folder = subfolder == null || subfolder.isEmpty() ? directory : directory.resolve(subfolder);
        File file = folder.resolve(fileName).toFile();
        return file.isFile() ? file : null;
    }

    /**
     * @return the container files of the backup (the external jars), by their path below the
     *         container folder
     */
    @NotNull
    public Map<String, File> getExtJarFileMap() {
        return new LinkedHashMap<>(containerFiles);
    }

    /**
     * @return whether the backup is of an empty database, i.e. holds no change event log
     */
    public boolean isEmptyDatabase() throws IOException {
        return changeEventLogFile == null;
    }

    /**
     * @return the meta information of the backed-up model, null if the backup has none
     */
    @Nullable
    public ModelMetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Closes the readers handed out.
     */
    public synchronized void closeInputStreams() {
        openStreams.forEach(FileSupport::close);
        openStreams.clear();
    }

    @Override
    public void close() {
        closeInputStreams();
    }

    private synchronized InputStream openStream(@NotNull File file) throws IOException {
        InputStream in = new FileInputStream(file);
        openStreams.add(in);
        return in;
    }

    @NotNull
    private File xmlFile(@NotNull String subModelKey) throws IOException {
        File file = xmlFiles.get(subModelKey);
        if (file == null) {
            throw new IOException("The backup " + originalFileName + " holds no XML file " + subModelKey);
        }
        return file;
    }
}
