/*
 * Holds the server's customer program settings as one persistent object with four fields: the
 * enabled flag, the accepted security advice, the notes and the list of stored files. Its values
 * come from the saved XML element, from the settings panel together with the session's uploads and
 * the previous config, or from the persistence layer. Callers read it back as XML, as a panel map
 * or as file lookups. Uploaded or imported jars are copied into the customer program directory
 * under a name built from their view name and checksum. All field access goes through readField
 * and writeField in the current transaction, and reads run under read access on the system IMDB.
 */
package com.calnolio.sarah.server.config.persistent.customerprogram;

import com.calnolio.lisa.util.filehandling.FileChecksumManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.persistent.container.PersistentCustomerProgramFileName;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;
import com.calnolio.sarah.shared.datamodel.ExternalJarObject;
import com.calnolio.sarah.shared.datamodel.ServerCustomerProgramFileContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The additional program libraries of the server (customer program files): whether they are used
 * at all, whether the security advice was accepted, notes about them, and the files. The files lie
 * in the customer program directory under their unique names.
 */
@Persistent
public final class CustomerProgramConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {

    /**
     * The same name is used to find the child when reading and to name the element written by
     * getLNElement.
     */
    private static final String ELEMENT_NAME = "CustomerProgramConfig";

    /**
     * These indices must match the cases of the _ln_ switch methods below, and _ln_getFieldCount
     * must equal their number, 4.
     */
    private static final int ENABLED_INDEX = 0;
    private static final int SECURITY_ACCEPTED_INDEX = 1;
    private static final int NOTES_INDEX = 2;
    private static final int FILES_INDEX = 3;

    /**
     * The plain fields are set and read only through _ln_setFieldValue and _ln_getFieldValue; the
     * class's own code goes through readField and writeField instead.
     */
    private Boolean enabled;
    private Boolean securityAccepted;
    /**
     * Holds the notes document, or null when none was saved; it is typed Object and written back
     * as its toString text.
     */
    private Object notes;
    private ArrayList<CustomerProgramFile> files;

    /**
     * Reads the section from the child "CustomerProgramConfig" of the element; without it the files
     * are off and there are none.
     */
    public CustomerProgramConfig(@NotNull LNElement parent) {
        // The writes below need a current transaction.
        Transaction txn = Transaction.current();
        LNElement element = parent.getChild(ELEMENT_NAME);
        // A missing child is replaced by an empty element, so every getBoolean falls back to false
        // and the file loop adds nothing.
        if (element == null) {
            element = new LNElement(ELEMENT_NAME);
        }
        writeField(XMLUtil.getBoolean(element, "enabled", false), ENABLED_INDEX, txn);
        writeField(XMLUtil.getBoolean(element, "securityAccepted", false), SECURITY_ACCEPTED_INDEX, txn);
        LNElement notes = element.getChild("notes");
        // Notes text is parsed into a document here, and getLNElement turns it back into text.
        writeField(notes == null ? null : com.calnolio.lisa.doc.html.MediaDocument.fromString(notes.getText(), false), NOTES_INDEX, txn);
        ArrayList<CustomerProgramFile> list = new ArrayList<>();
        for (LNElement child : element.getChildren(CustomerProgramFile.LN_ELEMENT_NAME)) {
            list.add(new CustomerProgramFile(child));
        }
        writeField(list, FILES_INDEX, txn);
    }

    /**
     * Takes the settings of the panel. Files with an upload key were uploaded in the session and go
     * into the customer program directory; the others are kept from the old section, with the view
     * names of the panel.
     *
     * @throws IllegalStateException if an uploaded file is gone or cannot be stored
     */
    public CustomerProgramConfig(@NotNull LNSASession session, @NotNull Map<String, Object> panelMap, @Nullable CustomerProgramConfig oldConfig) {
        Transaction txn = Transaction.current();
        // Boolean.TRUE.equals turns a missing or non-Boolean entry into false instead of failing.
        writeField(Boolean.TRUE.equals(panelMap.get("enabled")), ENABLED_INDEX, txn);
        writeField(Boolean.TRUE.equals(panelMap.get("securityAccepted")), SECURITY_ACCEPTED_INDEX, txn);
        writeField(panelMap.get("notesMediaDocument"), NOTES_INDEX, txn);
        ArrayList<CustomerProgramFile> list = new ArrayList<>();
        Object containers = panelMap.get("customerProgramFiles");
        // If the panel has no list under this key, the new config ends with an empty file list and
        // the old files are not carried over.
        if (containers instanceof List) {
            for (Object item : (List<?>) containers) {
                // Every item must be a ServerCustomerProgramFileContainer, or the cast throws.
                ServerCustomerProgramFileContainer container = (ServerCustomerProgramFileContainer) item;
                if (container.getUploadKey() != null) {
                    UploadFile upload = session.getUploadManager().getAndRemoveFile(container.getUploadKey());
                    if (upload == null) {
                        throw new IllegalStateException("The upload of " + container.getFileName().getViewFileName() + " is not there any more");
                    }
                    // When storing fails, the exception leaves before destroy, so the upload is
                    // not destroyed on that path.
                    try {
                        list.add(storeFile(upload.getFile(), container.getFileName().getViewFileName()));
                    } catch (IOException e) {
                        throw new IllegalStateException("The upload of " + container.getFileName().getViewFileName() + " could not be stored", e);
                    }
                    upload.destroy();
                } else if (oldConfig != null) {
                    for (CustomerProgramFile old : oldConfig.getFiles()) {
                        if (old.getFileName().getUniqueFileName().equals(container.getFileName().getUniqueFileName())) {
                            old.update(container);
                            list.add(old);
                        }
                    }
                }
            }
        }
        // The list is written once, after all uploads are stored, so a thrown exception leaves the
        // field unwritten.
        writeField(list, FILES_INDEX, txn);
    }

    /**
     * Persistence constructor: it sets no defaults and leaves the field setup to
     * DefaultPersistentObject.
     */
    public CustomerProgramConfig(LogConstructorElement element) {
        super(element);
    }

    public CustomerProgramConfig(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Copies the file into the customer program directory under its unique name.
     */
    @NotNull
    private static CustomerProgramFile storeFile(@NotNull File source, @NotNull String viewFileName) throws IOException {
        // The unique name depends on both the view name and the content checksum. The same jar
        // stored twice under one view name therefore gets the same target, which REPLACE_EXISTING
        // overwrites.
        String checkSum = FileChecksumManager.getInstance().calculateChecksum(source);
        String uniqueFileName = CustomerProgramFileName.uniqueFileNameFromDigest(viewFileName, checkSum);
        File directory = ServerConfig.getInstance().getDirectoriesConfig().getCustomerProgramFilesDir();
        // Creates the directory on first use; this does nothing when it already exists.
        Files.createDirectories(directory.toPath());
        File target = new File(directory, uniqueFileName);
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Only builds the entry; callers must put it into the files field themselves.
        return new CustomerProgramFile(target, new PersistentCustomerProgramFileName(viewFileName, uniqueFileName));
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            LNElement element = new LNElement(ELEMENT_NAME);
            // The unboxing relies on the flag being set; both value constructors above always
            // write Boolean.TRUE or Boolean.FALSE.
            element.setAttribute("enabled", XMLUtil.toString(((Boolean) readField(ENABLED_INDEX, txn)).booleanValue()));
            element.setAttribute("securityAccepted", XMLUtil.toString(((Boolean) readField(SECURITY_ACCEPTED_INDEX, txn)).booleanValue()));
            // the notes are kept as their text
            Object notes = readField(NOTES_INDEX, txn);
            if (notes != null) {
                element.addChild(new LNElement("notes").setText(notes.toString()));
            }
            for (CustomerProgramFile file : getFiles()) {
                element.addChild(file.getLNElement());
            }
            return element;
        });
    }

    public boolean isEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (Boolean) readField(ENABLED_INDEX, Transaction.current()));
    }

    public boolean isSecurityAdviceAccepted() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (Boolean) readField(SECURITY_ACCEPTED_INDEX, Transaction.current()));
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private List<CustomerProgramFile> getFiles() {
        // Returns a copy, so callers may change or iterate the result without touching the stored
        // list. Changes reach the field only through writeField.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> new ArrayList<>((List<CustomerProgramFile>) readField(FILES_INDEX, Transaction.current())));
    }

    /**
     * @return the file of that name, null if there is none or it may not be used
     */
    @Nullable
    public File getFile(@NotNull CustomerProgramFileName fileName) throws IOException {
        // Matching uses only the unique name; the view name of the argument is ignored.
        for (CustomerProgramFile file : getFiles()) {
            if (file.getFileName().getUniqueFileName().equals(fileName.getUniqueFileName())) {
                return file.getFile(false);
            }
        }
        return null;
    }

    @NotNull
    public List<ServerCustomerProgramFileContainer> getAllServerLibraries() {
        List<ServerCustomerProgramFileContainer> result = new ArrayList<>();
        for (CustomerProgramFile file : getFiles()) {
            result.add(file.createContainer());
        }
        return result;
    }

    @NotNull
    public Map<String, Object> getPanelMap() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Map<String, Object> result = new HashMap<>();
            result.put("enabled", isEnabled());
            result.put("securityAccepted", isSecurityAdviceAccepted());
            // a configuration without notes yet shows an empty document
            Object notes = readField(NOTES_INDEX, Transaction.current());
            // The panel always gets a document for the notes, even when none is stored.
            result.put("notesMediaDocument", notes != null ? notes : new com.calnolio.lisa.doc.html.MediaDocument());
            result.put("customerProgramFiles", new ArrayList<>(getAllServerLibraries()));
            return result;
        });
    }

    /**
     * Takes the external jars of a database written by an old version as customer program files:
     * each jar goes into the customer program directory unless a file of the same content is there,
     * and is allowed on the server and in the clients of the database.
     *
     * @param jarFiles the jar files by their server name or jar path
     */
    @NotNull
    public ExtJarLegacyImportInformation addLegacyJars(@NotNull Map<String, File> jarFiles, @NotNull List<ExternalJarObject> jarObjects,
                                                      @NotNull ModelKey modelKey) throws IOException {
        // The result collects each newly stored file and, for every jar found, a database
        // container with both flags true.
        ExtJarLegacyImportInformation result = new ExtJarLegacyImportInformation();
        List<CustomerProgramFile> newFiles = new ArrayList<>();
        for (ExternalJarObject jarObject : jarObjects) {
            File jar = jarFiles.get(jarObject.getServerNameOrJarPath());
            // Jar objects whose name or path has no entry in the map are skipped without a
            // container.
            if (jar == null) {
                continue;
            }
            String viewFileName = jar.getName();
            String checkSum = FileChecksumManager.getInstance().calculateChecksum(jar);
            String uniqueFileName = CustomerProgramFileName.uniqueFileNameFromDigest(viewFileName, checkSum);
            // The check covers both the stored list and the files stored earlier in this call. For
            // example, two jar objects naming the same content a.jar store it once; the second
            // gets only its container.
            boolean known = getFiles().stream().anyMatch(file -> file.getFileName().getUniqueFileName().equals(uniqueFileName))
                    || newFiles.stream().anyMatch(file -> file.getFileName().getUniqueFileName().equals(uniqueFileName));
            if (!known) {
                // Copying runs under write access on the system IMDB. IOException is wrapped
                // because the callback cannot throw it.
                CustomerProgramFile file = SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
                    try {
                        return storeFile(jar, viewFileName);
                    } catch (IOException e) {
                        throw new IllegalStateException("The jar " + viewFileName + " of database " + modelKey + " could not be stored", e);
                    }
                });
                newFiles.add(file);
                result.add(file);
            }
            // A container is added even when the file was already known, so the database refers to
            // it in every case.
            result.add(new DatabaseCustomerProgramFileContainer(new CustomerProgramFileName(viewFileName, uniqueFileName), checkSum, true, true));
        }
        // New files are appended in one write after the loop, on top of a fresh copy of the stored
        // list.
        if (!newFiles.isEmpty()) {
            SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
                ArrayList<CustomerProgramFile> list = new ArrayList<>(getFiles());
                list.addAll(newFiles);
                writeField(list, FILES_INDEX, Transaction.current());
            });
        }
        return result;
    }

    /**
     * The change manager calls this with the indices 0 to 3 defined above; any other index throws.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return enabled;
            case 1:
                return securityAccepted;
            case 2:
                return notes;
            case 3:
                return files;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                enabled = (Boolean) value;
                return;
            case 1:
                securityAccepted = (Boolean) value;
                return;
            case 2:
                notes = value;
                return;
            case 3:
                files = (ArrayList<CustomerProgramFile>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Must equal the number of index constants and switch cases.
     */
    @Override
    public int _ln_getFieldCount() {
        return 4;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "enabled";
            case 1:
                return "securityAccepted";
            case 2:
                return "notes";
            case 3:
                return "files";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        return false;
    }

    /**
     * Field values are read and written through the change manager of the given transaction rather
     * than through the plain fields.
     */
    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
}
