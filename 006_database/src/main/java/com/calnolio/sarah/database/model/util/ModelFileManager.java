package com.calnolio.sarah.database.model.util;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFile;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFileHandler;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.persistent.collections.PersistentByteArray;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the files of the model objects (model files) in the database. A model file is named
 * "&lt;owner OID&gt;/&lt;unique id&gt;"; its {@link ModelFile} is described by an element with the
 * attributes "modelFileName", "originalName", "originalFileSize" and "checksum". Field index 0 is
 * the map from model file name to content.
 */
@Persistent
public class ModelFileManager extends PersistentMapHolder<String, PersistentByteArray> implements ModelFileHandler {

    private static final String BACKUP_FOLDER = "ModelFiles";
    private static final String BACKUP_INDEX = "ModelFileManager";
    private static final String VERSION_ID = "1.0";


    public ModelFileManager() {
        super("contents");
    }

    /**
     * A model file with the content of the upload with the given key, for the owner.
     */
    public ModelFile createModelFile(@NotNull String uploadKey, long ownerOID) {
        UploadFile upload = ((CalnoLioClientSession) SessionManager.currentSession()).getUploadManager().getAndRemoveFile(uploadKey);
        if (upload == null) {
            throw new IllegalStateException("no upload for key '" + uploadKey + "' found");
        }
        try {
            return createModelFile(Files.readAllBytes(upload.getFile().toPath()), upload.getFileName(), ownerOID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            upload.destroy();
        }
    }

    /**
     * A model file with the given content, for the owner.
     */
    public ModelFile createModelFile(@NotNull byte[] content, @NotNull String originalName, long ownerOID) {
        String modelFileName = ownerOID + "/" + UUID.randomUUID();
        map.put(modelFileName, new PersistentByteArray(content, true));
        return describe(modelFileName, originalName, content);
    }

    /**
     * A model file with the content read from the stream (closed afterwards), for the owner.
     */
    public ModelFile createModelFile(@NotNull java.io.InputStream stream, @NotNull String originalName, long ownerOID) {
        try (java.io.InputStream in = stream) {
            return createModelFile(in.readAllBytes(), originalName, ownerOID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A model file with the content of the given file, for the owner.
     */
    public ModelFile createModelFile(@NotNull File file, @NotNull String originalName, long ownerOID) {
        try {
            return createModelFile(Files.readAllBytes(file.toPath()), originalName, ownerOID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ModelFile describe(String modelFileName, String originalName, byte[] content) {
        CRC32 checksum = new CRC32();
        checksum.update(content);
        LNElement element = new LNElement("ModelFile");
        element.setAttribute("modelFileName", modelFileName);
        element.setAttribute("originalName", originalName);
        element.setAttribute("originalFileSize", XMLUtil.toString((long) content.length));
        element.setAttribute("checksum", XMLUtil.toString(checksum.getValue()));
        return new ModelFile(element);
    }

    /**
     * A model file for the owner with the same content as the given one.
     */
    public ModelFile createCopy(@NotNull ModelFile modelFile, long ownerOID) {
        try {
            return createModelFile(content(modelFile.getModelFileName()).clone(), modelFile.getOriginalName(), ownerOID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the content of the model file; nothing for no model file.
     */
    public void deleteModelFile(ModelFile modelFile) {
        if (modelFile != null) {
            map.remove(modelFile.getModelFileName());
        }
    }

    public RByteTunnel readModelFile(@NotNull String modelFileName) {
        try {
            return JdkIoBridge.asYdkRByteTunnel(new ByteArrayInputStream(content(modelFileName)), modelFileName);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public RByteTunnel readModelFile(@NotNull ModelFile modelFile) {
        return readModelFile(modelFile.getModelFileName());
    }

    private byte[] content(String modelFileName) throws IOException {
        PersistentByteArray content = map.get(modelFileName);
        if (content == null) {
            throw new IOException("no model file '" + modelFileName + "'");
        }
        return content.getArray(false);
    }

    /**
     * A key under which the current client session can download the file.
     */
    public String createDownloadKey(@NotNull ModelFile modelFile) {
        try {
            byte[] bytes = content(modelFile.getModelFileName());
            return ((CalnoLioClientSession) SessionManager.currentSession()).getDownloadManager()
                    .createDownload(readModelFile(modelFile.getModelFileName()), modelFile.getOriginalName(), bytes.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A key under which the current client session can download the model file of a media document (the client names
     * it by the file's model file name, then by its original name, under which it is offered).
     */
    public String createDownloadKey(@NotNull String fileGroupId, @NotNull String uniqueFileId, long owningModelElementOID) {
        try {
            byte[] bytes = content(fileGroupId);
            return ((CalnoLioClientSession) SessionManager.currentSession()).getDownloadManager()
                    .createDownload(readModelFile(fileGroupId), uniqueFileId, bytes.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the model files that no model file owner of the database keeps.
     */
    public OrphanedModelFileInformation deleteOrphanedModelFiles() {
        List<ModelFileOwner> owners = new ArrayList<>();
        Transaction.current().getIMDB().iteratePersistentObjects(new DatabaseIteratorCallback() {
            @Override
            public void handleObject(PersistentObject object) {
                if (object instanceof ModelFileOwner) {
                    owners.add((ModelFileOwner) object);
                }
            }
        });
        long numberOfModelFiles = map.size();
        List<String> orphaned = new ArrayList<>();
        for (Map.Entry<String, PersistentByteArray> entry : new ArrayList<>(map.entrySet())) {
            ModelFile modelFile = describe(entry.getKey(), entry.getKey(), entry.getValue().getArray(false));
            if (owners.stream().noneMatch(owner -> owner.checkModelFile(modelFile))) {
                orphaned.add(entry.getKey());
                map.remove(entry.getKey());
            }
        }
        return new OrphanedModelFileInformation(numberOfModelFiles, orphaned);
    }

    /**
     * Writes each file to the backup, and an index of them.
     */
    public boolean executeBackup(@NotNull BackupFile backupFile) throws IOException {
        XMLFileWriter writer = backupFile.getXMLFileWriter(BACKUP_INDEX);
        writer.setVersionID(VERSION_ID);
        int number = 0;
        for (Map.Entry<String, PersistentByteArray> entry : map.entrySet()) {
            String fileName = "file" + number++;
            try (OutputStream out = backupFile.addFile(BACKUP_FOLDER, fileName)) {
                out.write(entry.getValue().getArray(false));
            }
            LNElement element = new LNElement("ModelFile");
            element.setAttribute("modelFileName", entry.getKey());
            element.setAttribute("fileName", fileName);
            writer.getLNRootElement().addChild(element);
        }
        writer.close();
        return true;
    }

    /**
     * Reads the files written by {@link #executeBackup}; a backup without them restores none.
     */
    public boolean executeRestore(@NotNull RestoreFile restoreFile) throws IOException {
        if (!restoreFile.containsSubModelKey(BACKUP_INDEX)) {
            return true;
        }
        try (XMLFileReader reader = restoreFile.getXMLFileReader(BACKUP_INDEX)) {
            reader.load();
            for (LNElement element : reader.getRootElement().getChildren("ModelFile")) {
                File file = restoreFile.getFile(BACKUP_FOLDER, XMLUtil.getString(element, "fileName"));
                map.put(XMLUtil.getString(element, "modelFileName"), new PersistentByteArray(Files.readAllBytes(file.toPath()), false));
            }
        }
        return true;
    }

    public ModelFileManager(LogConstructorElement element) {
        super("contents", element);
    }

    public ModelFileManager(InstanceConstructorElement element) {
        super("contents", element);
    }
}
