/*
 * Holds the authentication settings of the server as a persistent object with six fields, which
 * are stored by index through the change manager of a transaction. An instance is built from its
 * XML element, from the admin panel's map, or by the persistence framework through the two
 * constructors that only pass on their element. Building one writes every field in
 * Transaction.current(), so that happens inside an access the caller has opened. The public
 * getters read through SystemDatabase.ensureReadAccessOnSystemIMDB, which joins an access this
 * thread already holds on the system database. getLNElement writes the same layout that
 * readElement reads, and getPanelMap fills the keys that the panel constructor reads back.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.util.filehandling.FileChecksumManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.persistent.JAASCustomerFile;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.shared.datamodel.JAASCustomUploadContainer;
import com.calnolio.sarah.shared.misc.AuthenticationParameterContainer;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How users of the server are authenticated: whether an external authentication is used and which
 * (Kerberos, JAAS login module, Azure or SAML 2.0). Kerberos, Azure and SAML have a configuration of
 * their own; a JAAS login module is given by its class name, its parameters and the jar file it is
 * in.
 */
@Persistent
public final class AuthenticationConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {

    private static final String ELEMENT_NAME = "AuthenticationConfig";
    /**
     * The cloud manager's settings use the same layout as this section, under this element name.
     */
    private static final String CLOUD_MANAGER_ELEMENT_NAME = "CloudManagerAuthentication";

    /**
     * Field indices: each must match its case number in _ln_getFieldValue, _ln_setFieldValue and
     * _ln_getFieldName, and stay below _ln_getFieldCount.
     */
    private static final int USE_EXTERNAL_INDEX = 0;
    private static final int TYPE_INDEX = 1;
    private static final int EXTERNAL_CONFIG_INDEX = 2;
    private static final int LOGIN_MODULE_INDEX = 3;
    private static final int PARAMETERS_INDEX = 4;
    private static final int CUSTOMER_FILE_INDEX = 5;

    /**
     * These fields are touched only by the _ln_ methods. All other code goes through readField and
     * writeField with a transaction.
     */
    private Boolean useExternalAuthentication;
    /**
     * The type is kept as its enum constant name and turned back with valueOf when read.
     */
    private String externalAuthenticationType;
    private ExternalAuthenticationConfig externalAuthenticationConfig;
    private String loginModule;
    private ArrayList<AuthenticationParameterContainer> parameters;
    private JAASCustomerFile customerFile;

    /**
     * Reads the section from the child "AuthenticationConfig" of the element; without it no external
     * authentication is used.
     */
    public AuthenticationConfig(@NotNull LNElement parent) {
        LNElement element = parent.getChild(ELEMENT_NAME);
        // Without the child, an empty element yields the defaults: no external authentication, no
        // type, no external config, no login module, an empty parameter list and no jar file.
        readElement(element == null ? new LNElement(ELEMENT_NAME) : element);
    }

    /**
     * Takes the settings of the panel. An uploaded jar of the JAAS login module is taken from the
     * session into the JAAS directory; the configuration of another external authentication than
     * before is cleaned up.
     *
     * @throws IllegalStateException if the uploaded jar is gone or cannot be stored
     */
    public AuthenticationConfig(@Nullable ExternalAuthenticationConfig oldExternalConfig, @NotNull LNSASession session,
                                @NotNull Map<String, Object> panelMap) {
        Transaction txn = Transaction.current();
        ExternalAuthenticationType type = (ExternalAuthenticationType) panelMap.get("externalAuthenticationType");
        // Only Boolean.TRUE switches it on; a missing key or null gives false.
        writeField(Boolean.TRUE.equals(panelMap.get("useExternalAuthentication")), USE_EXTERNAL_INDEX, txn);
        writeField(type == null ? null : type.name(), TYPE_INDEX, txn);
        ExternalAuthenticationConfig external = createExternalConfig(type, panelMap, oldExternalConfig);
        // The old configuration is cleaned up when the type changes or no new one is built. Azure
        // followed by Kerberos cleans up the Azure settings, and Kerberos followed by JAAS (null
        // config) cleans up Kerberos. Kerberos followed by Kerberos cleans up nothing.
        if (oldExternalConfig != null && (external == null || oldExternalConfig.getType() != external.getType())) {
            oldExternalConfig.cleanUp();
        }
        writeField(external, EXTERNAL_CONFIG_INDEX, txn);
        // The value is stored as the map holds it. The getters later cast it to String, so it must
        // be a String or null.
        writeField(panelMap.get("loginModule"), LOGIN_MODULE_INDEX, txn);
        ArrayList<AuthenticationParameterContainer> list = new ArrayList<>();
        Object parameterList = panelMap.get("parameterList");
        if (parameterList instanceof List) {
            // Each entry must be an AuthenticationParameterContainer and is copied into a new
            // container, so the stored list does not share objects with the panel map. A value
            // that is not a List gives an empty list.
            for (Object item : (List<?>) parameterList) {
                AuthenticationParameterContainer container = (AuthenticationParameterContainer) item;
                list.add(new AuthenticationParameterContainer(container.getParameter(), container.getValue()));
            }
        }
        writeField(list, PARAMETERS_INDEX, txn);
        writeField(takeCustomerFile(session, (JAASCustomUploadContainer) panelMap.get("customerAuthenticationProgramFile")),
                CUSTOMER_FILE_INDEX, txn);
    }

    public AuthenticationConfig(LogConstructorElement element) {
        super(element);
    }

    public AuthenticationConfig(InstanceConstructorElement element) {
        super(element);
    }

    @Nullable
    private static ExternalAuthenticationConfig createExternalConfig(@Nullable ExternalAuthenticationType type, @NotNull Map<String, Object> panelMap,
                                                                     @Nullable ExternalAuthenticationConfig oldConfig) {
        // No chosen type means no external configuration.
        if (type == null) {
            return null;
        }
        switch (type) {
            case KERBEROS:
                return new KerberosAuthenticationConfig(panelMap);
            case SAML20:
                return new SamlAuthenticationConfig(panelMap);
            case AZURE:
                return new AzureAuthenticationConfig(panelMap, oldConfig);
            // JAAS_SSO and any other type have no configuration object of their own, so they get
            // null.
            default:
                return null;
        }
    }

    @Nullable
    private static ExternalAuthenticationConfig readExternalConfig(@Nullable ExternalAuthenticationType type, @Nullable LNElement element) {
        // Reading needs both the type and its child element, which carries the type's constant
        // name.
        if (type == null || element == null) {
            return null;
        }
        switch (type) {
            case KERBEROS:
                return new KerberosAuthenticationConfig(element);
            case SAML20:
                return new SamlAuthenticationConfig(element);
            case AZURE:
                return new AzureAuthenticationConfig(element);
            default:
                return null;
        }
    }

    @Nullable
    private JAASCustomerFile takeCustomerFile(@NotNull LNSASession session, @Nullable JAASCustomUploadContainer container) {
        if (container == null) {
            return null;
        }
        // Without an upload key the jar is already on the server, so its name and checksum are
        // kept as given.
        if (container.getUploadKey() == null) {
            return new JAASCustomerFile(container.getFileName(), container.getChecksum());
        }
        // The upload is taken out of the session's upload manager, so a second call with the same
        // key finds none and throws.
        UploadFile upload = session.getUploadManager().getAndRemoveFile(container.getUploadKey());
        if (upload == null) {
            throw new IllegalStateException("The upload of " + container.getFileName() + " is not there any more");
        }
        try {
            File directory = ServerConfig.getInstance().getDirectoriesConfig().getJaasProgramFilesDir();
            Files.createDirectories(directory.toPath());
            File target = new File(directory, container.getFileName());
            // The target's parent must be the JAAS directory itself. A name like "../x.jar" or
            // "sub/x.jar" resolves elsewhere and is refused as an IOException, which then becomes
            // an IllegalStateException.
            if (!directory.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
                throw new IOException("The file name " + container.getFileName() + " is not a plain file name");
            }
            // A jar already stored under the same name is replaced.
            Files.copy(upload.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The checksum is taken from the stored copy, not from the upload.
            return new JAASCustomerFile(container.getFileName(), FileChecksumManager.getInstance().calculateChecksum(target));
        } catch (IOException e) {
            throw new IllegalStateException("The upload of " + container.getFileName() + " could not be stored", e);
        } finally {
            // The uploaded temporary file is destroyed whether the copy succeeded or not.
            upload.destroy();
        }
    }

    private void readElement(@NotNull LNElement element) {
        Transaction txn = Transaction.current();
        // A missing attribute gives false.
        writeField(XMLUtil.getBoolean(element, "useExternalAuthentication", false), USE_EXTERNAL_INDEX, txn);
        String typeName = XMLUtil.getString(element, "externalAuthenticationType", null);
        // An unknown type name makes valueOf throw IllegalArgumentException, so the whole section
        // fails to read.
        ExternalAuthenticationType type = typeName == null ? null : ExternalAuthenticationType.valueOf(typeName);
        writeField(typeName, TYPE_INDEX, txn);
        writeField(readExternalConfig(type, type == null ? null : element.getChild(type.name())), EXTERNAL_CONFIG_INDEX, txn);
        writeField(XMLUtil.getString(element, "loginModule", null), LOGIN_MODULE_INDEX, txn);
        ArrayList<AuthenticationParameterContainer> list = new ArrayList<>();
        // Each "Parameter" child gives one entry from its name and value attributes, in document
        // order.
        for (LNElement parameter : element.getChildren("Parameter")) {
            list.add(new AuthenticationParameterContainer(parameter.getAttribute("name"), parameter.getAttribute("value")));
        }
        writeField(list, PARAMETERS_INDEX, txn);
        LNElement file = element.getChild(JAASCustomerFile.LN_ELEMENT_NAME);
        writeField(file == null ? null : new JAASCustomerFile(file), CUSTOMER_FILE_INDEX, txn);
    }

    /**
     * Takes the authentication settings of the cloud manager, if the configuration has them (a
     * child "CloudManagerAuthentication" of the element, laid out like this section).
     *
     * @return whether there were such settings
     */
    public boolean setCloudManagerAuthenticationConfig(@NotNull LNElement dataRoot) {
        LNElement element = dataRoot.getChild(CLOUD_MANAGER_ELEMENT_NAME);
        if (element == null) {
            return false;
        }
        // All six fields are overwritten. Settings absent from the cloud manager element fall back
        // to their defaults instead of keeping the earlier values.
        readElement(element);
        return true;
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        Transaction txn = Transaction.current();
        LNElement element = new LNElement(ELEMENT_NAME);
        // Optional values are written only when non-null, so readElement reads them back as null.
        element.setAttribute("useExternalAuthentication", XMLUtil.toString(((Boolean) readField(USE_EXTERNAL_INDEX, txn)).booleanValue()));
        String typeName = (String) readField(TYPE_INDEX, txn);
        if (typeName != null) {
            element.setAttribute("externalAuthenticationType", typeName);
        }
        ExternalAuthenticationConfig external = (ExternalAuthenticationConfig) readField(EXTERNAL_CONFIG_INDEX, txn);
        if (external != null) {
            // The child is named after the type's constant name, which is the name readElement
            // looks for.
            element.addChild(external.getLNElement(external.getType().name()));
        }
        String module = (String) readField(LOGIN_MODULE_INDEX, txn);
        if (module != null) {
            element.setAttribute("loginModule", module);
        }
        // Parameters are written in list order, one "Parameter" child each.
        for (AuthenticationParameterContainer parameter : getParameters()) {
            LNElement child = new LNElement("Parameter");
            child.setAttribute("name", parameter.getParameter());
            child.setAttribute("value", parameter.getValue());
            element.addChild(child);
        }
        JAASCustomerFile file = (JAASCustomerFile) readField(CUSTOMER_FILE_INDEX, txn);
        if (file != null) {
            element.addChild(file.getLNElement());
        }
        return element;
    }

    /**
     * @throws IllegalUserActionException if an external authentication is to be used but its type or
     *             settings are missing or invalid
     */
    public void validateConfig() {
        // With external authentication off, nothing else is checked, so an unfinished type or
        // module can still be stored.
        if (!useExternalAuthentication()) {
            return;
        }
        ExternalAuthenticationType type = getExternalAuthenticationType();
        if (type == null) {
            throw new IllegalUserActionException(UIText.DE("Bitte wählen Sie ein Authentifizierungsverfahren!"));
        }
        // A JAAS login module needs only a class name here; its jar file and parameters are not
        // checked.
        if (type == ExternalAuthenticationType.JAAS_SSO) {
            String module = getJAASLoginModule();
            if (module == null || module.isEmpty()) {
                throw new IllegalUserActionException(UIText.DE("Bitte geben Sie den Klassennamen des LoginModules an!"));
            }
        } else {
            ExternalAuthenticationConfig external = getExternalAuthenticationConfig();
            // Every other type needs a configuration that reports itself valid.
            if (external == null || !external.configValid()) {
                throw new IllegalUserActionException(UIText.DE("Die Einstellungen der externen Authentifizierung sind ungültig."));
            }
        }
    }

    public boolean useExternalAuthentication() {
        // This opens a read access on the system database, or joins one this thread already holds
        // there.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (Boolean) readField(USE_EXTERNAL_INDEX, Transaction.current()));
    }

    /**
     * @return the configuration of the external authentication, null if there is none or it is a
     *         JAAS login module
     */
    @Nullable
    public ExternalAuthenticationConfig getExternalAuthenticationConfig() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (ExternalAuthenticationConfig) readField(EXTERNAL_CONFIG_INDEX, Transaction.current()));
    }

    @Nullable
    private ExternalAuthenticationType getExternalAuthenticationType() {
        String typeName = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (String) readField(TYPE_INDEX, Transaction.current()));
        // A stored name is turned back into the enum constant with valueOf.
        return typeName == null ? null : ExternalAuthenticationType.valueOf(typeName);
    }

    /**
     * @return the class name of the JAAS login module
     */
    @Nullable
    public String getJAASLoginModule() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (String) readField(LOGIN_MODULE_INDEX, Transaction.current()));
    }

    /**
     * @return the jar file of the JAAS login module, null if it is on the class path of the server
     */
    @Nullable
    public JAASCustomerFile getJAASCustomerFile() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (JAASCustomerFile) readField(CUSTOMER_FILE_INDEX, Transaction.current()));
    }

    /**
     * @return the parameters of the JAAS login module, by name
     */
    @NotNull
    public Map<String, Object> getJAASParameters() {
        Map<String, Object> result = new HashMap<>();
        for (AuthenticationParameterContainer parameter : getParameters()) {
            // Parameters with the same name collapse to one entry; for "realm"=a then "realm"=b,
            // the map holds b.
            result.put(parameter.getParameter(), parameter.getValue());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private List<AuthenticationParameterContainer> getParameters() {
        // The stored list is copied, so callers cannot change the persistent value through the
        // result.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(
                () -> new ArrayList<>((List<AuthenticationParameterContainer>) readField(PARAMETERS_INDEX, Transaction.current())));
    }

    @NotNull
    public Map<String, Object> getPanelMap() {
        // The keys match the ones the panel constructor reads. The external configuration adds its
        // own keys through fillPanelData.
        Map<String, Object> result = new HashMap<>();
        result.put("useExternalAuthentication", useExternalAuthentication());
        result.put("externalAuthenticationType", getExternalAuthenticationType());
        ExternalAuthenticationConfig external = getExternalAuthenticationConfig();
        if (external != null) {
            external.fillPanelData(result);
        }
        result.put("loginModule", getJAASLoginModule());
        result.put("parameterList", new ArrayList<>(getParameters()));
        JAASCustomerFile file = getJAASCustomerFile();
        // The jar file goes to the panel as a container. Because it has no upload key, saving the
        // panel again keeps the same file.
        result.put("customerAuthenticationProgramFile", file == null ? null : file.createContainer());
        return result;
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // The case numbers follow the index constants: 0 USE_EXTERNAL_INDEX through 5
        // CUSTOMER_FILE_INDEX.
        switch (index) {
            case 0:
                return useExternalAuthentication;
            case 1:
                return externalAuthenticationType;
            case 2:
                return externalAuthenticationConfig;
            case 3:
                return loginModule;
            case 4:
                return parameters;
            case 5:
                return customerFile;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                useExternalAuthentication = (Boolean) value;
                return;
            case 1:
                externalAuthenticationType = (String) value;
                return;
            case 2:
                externalAuthenticationConfig = (ExternalAuthenticationConfig) value;
                return;
            case 3:
                loginModule = (String) value;
                return;
            case 4:
                parameters = (ArrayList<AuthenticationParameterContainer>) value;
                return;
            case 5:
                customerFile = (JAASCustomerFile) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Six, the number of index constants and of cases in the _ln_ switches.
        return 6;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "useExternalAuthentication";
            case 1:
                return "externalAuthenticationType";
            case 2:
                return "externalAuthenticationConfig";
            case 3:
                return "loginModule";
            case 4:
                return "parameters";
            case 5:
                return "customerFile";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        // No field of this class is swapped.
        return false;
    }

    private Object readField(int index, Transaction txn) {
        // Values are read through the change manager of the given transaction, not straight from
        // the fields.
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
}
