/*
 * Holds the server's configuration sections as one persistent object of the in-memory database,
 * built from the "ConfigManager" child of an XML root and written back out as XML by getLNElement.
 * The constructor turns that child, or an empty element when it is absent, into one config object
 * per section. Six sections (indices 0 to 5) are kept as plain Java fields. The other fifteen
 * (indices 6 to 20) are stored through the current transaction's change manager with writeField
 * and fetched with readField, both keyed by the static index constants. The _ln_ methods expose
 * the same 21 fields by index and name to the persistence framework, so the declaration order, the
 * index constants and every switch must stay in step.
 */
package com.calnolio.sarah.server.config;

import com.calnolio.lisa.license.License;
import com.calnolio.sarah.server.config.activation.ActivationServerConfig;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfig;
import com.calnolio.sarah.server.config.backupencryption.BackupEncryptionConfig;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;
import com.calnolio.sarah.server.config.email.EmailNotificationConfigManager;
import com.calnolio.sarah.server.config.email.PersistentMailConfig;
import com.calnolio.sarah.server.config.ericservice.EricServiceConfig;
import com.calnolio.sarah.server.config.healthcheck.HealthCheckConfig;
import com.calnolio.sarah.server.config.log.LogConfig;
import com.calnolio.sarah.server.config.log.SLFLoggerConfig;
import com.calnolio.sarah.server.config.persistent.LNLPApplicationsConfig;
import com.calnolio.sarah.server.config.persistent.customerprogram.CustomerProgramConfig;
import com.calnolio.sarah.server.config.persistent.memory.ClientMemoryConfig;
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.config.printpreview.PersistentPrintPreviewConfig;
import com.calnolio.sarah.server.config.proxy.PersistentProxyConfig;
import com.calnolio.sarah.server.config.restriction.RestrictionsConfig;
import com.calnolio.sarah.server.config.restriction.RestrictionsConfigBuilder;
import com.calnolio.sarah.server.config.securearea.SecureAreaConfig;
import com.calnolio.sarah.server.config.server.PersistentServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigCache;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.config.threadpool.SarahRequestThreadPoolConfig;
import com.calnolio.sarah.server.config.webservice.WebServicesConfig;

import java.util.Optional;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Each section is stored in one field, and that field is addressed both by its Java name and by
 * its persistent index. For the fifteen change-manager sections, the field itself is only touched
 * by the framework through _ln_setFieldValue and _ln_getFieldValue, never by the accessors below.
 */
@Persistent
public class ConfigManager extends DefaultPersistentObject implements DefaultObjectGraphMember {
    /**
     * The constructor looks up a child of the root by this name, and getLNElement names its output
     * element with it, so XML written by one can be read by the other.
     */
    static String CONFIG_ELEMENT_NAME = "ConfigManager";

    // the order of the fields defines their persistent field indices
    private SecureAreaConfig secureAreaConfig;
    /**
     * Like secureAreaConfig above it, this field and the next four are assigned directly in the
     * constructor and returned directly by their getters, with no transaction involved.
     */
    private SLFLoggerConfig slfLoggerConfig;
    private LogConfig logConfig;
    private HealthCheckConfig healthCheckConfig;
    private PersistentServerConfig persistentServerConfig;
    private SarahRequestThreadPoolConfig requestThreadPoolConfig;
    /**
     * From this field on (indices 6 to 20), the constructor stores values with writeField and the
     * accessors read them with readField, so these values live in the change manager of a
     * transaction rather than being set here by plain assignment.
     */
    private ActivationServerConfig activationServerConfig;
    private PortsConfig portsConfig;
    private PersistentMailConfig mailConfig;
    private PersistentProxyConfig proxyConfig;
    private DirectoriesConfig directoriesConfig;
    private EricServiceConfig ericServiceConfig;
    private  ClientMemoryConfig clientMemoryConfig;
    private RestrictionsConfig restrictionsConfig;
    private AuthenticationConfig authenticationConfig;
    private CustomerProgramConfig customerProgramConfig;
    private BackupEncryptionConfig backupEncryptionConfig;
    private LNLPApplicationsConfig lnlpApplicationsConfig;
    private PersistentPrintPreviewConfig printPreviewDialogProperties;
    private WebServicesConfig webServicesConfig;
    private EmailNotificationConfigManager emailNotificationConfigManager;

    /**
     * Each constant must equal the declaration position of its field and the case label used for
     * it in _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName; changing one without the
     * others makes readField return a different section and the casts in the getters fail.
     */
    private static int SECURE_AREA_FIELD_INDEX = 0;
    private static int SLF_LOGGER_FIELD_INDEX = 1;
    private static int LOG_FIELD_INDEX = 2;
    private static int HEALTH_CHECK_FIELD_INDEX = 3;
    private static int PERSISTENT_SERVER_FIELD_INDEX = 4;
    private static int REQUEST_THREAD_POOL_FIELD_INDEX = 5;
    private static int ACTIVATION_SERVER_FIELD_INDEX = 6;
    private static int PORTS_FIELD_INDEX = 7;
    private static int MAIL_FIELD_INDEX = 8;
    private static int PROXY_FIELD_INDEX = 9;
    private static int DIRECTORIES_FIELD_INDEX = 10;
    private static int ERIC_SERVICE_FIELD_INDEX = 11;
    private static int CLIENT_MEMORY_FIELD_INDEX = 12;
    private static int RESTRICTIONS_FIELD_INDEX = 13;
    private static int AUTHENTICATION_FIELD_INDEX = 14;
    private static int CUSTOMER_PROGRAM_FIELD_INDEX = 15;
    private static int BACKUP_ENCRYPTION_FIELD_INDEX = 16;
    private static int LNLP_APPLICATIONS_FIELD_INDEX = 17;
    private static int PRINT_PREVIEW_FIELD_INDEX  = 18;
    private static int WEB_SERVICES_FIELD_INDEX = 19;
    private static int EMAIL_NOTIFICATION_FIELD_INDEX = 20;
    // index 21 is reserved and has no field
    private static int RESERVED_FIELD_INDEX = 21;

    /**
     * Both arguments are required: the root may lack the section, but the license is always handed
     * to the restrictions builder.
     */
    ConfigManager(@NotNull LNElement rootElement, @NotNull License license) {
        // One transaction is fetched up front and reused, so all fifteen writeField calls below
        // are recorded in the same transaction.
        Transaction txn = Transaction.current();
        LNElement configManagerElement = rootElement.getChild(CONFIG_ELEMENT_NAME);
        // When the root has no such child, each section constructor still receives a non-null
        // element, just one without children.
        if (configManagerElement == null) {
            configManagerElement = new LNElement("");  // empty element when the section is missing
        }
        // This must run before the ActivationServerConfig is built, because that constructor
        // receives this same instance; moving it below would hand it a null.
        secureAreaConfig = new SecureAreaConfig(configManagerElement);
        slfLoggerConfig = new SLFLoggerConfig(configManagerElement);

        // Plain assignment like the two lines above; the order in which the sections are built
        // does not follow their field indices.
        logConfig = new LogConfig(configManagerElement);
        this.writeField(new PersistentMailConfig(configManagerElement), MAIL_FIELD_INDEX, txn);
        // Shares the secure area section assigned above rather than building a second one from the
        // element.
        this.writeField(new ActivationServerConfig(configManagerElement, secureAreaConfig), ACTIVATION_SERVER_FIELD_INDEX, txn);
        this.writeField(new PortsConfig(configManagerElement), PORTS_FIELD_INDEX, txn);
        healthCheckConfig = new HealthCheckConfig(configManagerElement);
        this.writeField(new DirectoriesConfig(configManagerElement), DIRECTORIES_FIELD_INDEX, txn);
        this.writeField(new EricServiceConfig(configManagerElement), ERIC_SERVICE_FIELD_INDEX, txn);
        this.writeField(new ClientMemoryConfig(configManagerElement), CLIENT_MEMORY_FIELD_INDEX, txn);
        // Unlike the other sections, this one depends on the license as well as the XML; see
        // buildRestrictionsConfig for how the two sources are merged.
        this.writeField(buildRestrictionsConfig(configManagerElement, license), RESTRICTIONS_FIELD_INDEX, txn);
        this.writeField(new AuthenticationConfig(configManagerElement), AUTHENTICATION_FIELD_INDEX, txn);
        this.writeField(new CustomerProgramConfig(configManagerElement), CUSTOMER_PROGRAM_FIELD_INDEX, txn);
        this.writeField(new PersistentProxyConfig(configManagerElement), PROXY_FIELD_INDEX, txn);
        this.writeField(new BackupEncryptionConfig(configManagerElement), BACKUP_ENCRYPTION_FIELD_INDEX, txn);
        this.writeField(new LNLPApplicationsConfig(configManagerElement), LNLP_APPLICATIONS_FIELD_INDEX, txn);
        // These two are plain field assignments, so they are not recorded in the transaction like
        // their neighbours.
        persistentServerConfig = new PersistentServerConfig(configManagerElement);
        requestThreadPoolConfig = new SarahRequestThreadPoolConfig(configManagerElement);
        this.writeField(new PersistentPrintPreviewConfig(configManagerElement), PRINT_PREVIEW_FIELD_INDEX, txn);
        this.writeField(new WebServicesConfig(configManagerElement), WEB_SERVICES_FIELD_INDEX, txn);
        this.writeField(new EmailNotificationConfigManager(configManagerElement), EMAIL_NOTIFICATION_FIELD_INDEX, txn);

       }

    /**
     * Returns the field as set by the constructor or by the framework; no transaction is needed.
     */
    @NotNull
    public PersistentServerConfig getPersistentServerConfig() {
        return persistentServerConfig;
    }

    @NotNull
    public SecureAreaConfig getSecureAreaConfig() {
        return secureAreaConfig;
    }

    @NotNull
    public SLFLoggerConfig getSLFLoggerConfig() {
        return slfLoggerConfig;
    }

    @NotNull
    public LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * Reads index 7 through the change manager of whatever transaction is current when this is
     * called, then casts the stored Object back to its type.
     */
    @NotNull
    public PortsConfig getPortsConfig() {
        Transaction txn = Transaction.current();
        return (PortsConfig) this.readField(PORTS_FIELD_INDEX, txn);
    }

    /**
     * The returned object is the one built in the constructor from license and XML, or whatever
     * setRestrictionsConfig last stored in the transaction seen here.
     */
    @NotNull
    public RestrictionsConfig getRestrictionsConfig() {
        Transaction txn = Transaction.current();
        return (RestrictionsConfig) this.readField(RESTRICTIONS_FIELD_INDEX, txn);
    }

    @NotNull
    public BackupEncryptionConfig getBackupEncryptionConfig() {
        Transaction txn = Transaction.current();
        return (BackupEncryptionConfig) this.readField(BACKUP_ENCRYPTION_FIELD_INDEX, txn);
    }
    /**
     * Same read pattern as the getters above, for index 15.
     */
    @NotNull
    public CustomerProgramConfig getCustomerProgramConfig() {Transaction txn = Transaction.current();
        return (CustomerProgramConfig) this.readField(CUSTOMER_PROGRAM_FIELD_INDEX, txn);
    }

    /**
     * Replaces the section at index 15 within the current transaction; no cache is touched, unlike
     * setPersistentMailConfig.
     */
    public void setCustomerProgramConfig(@NotNull CustomerProgramConfig customerProgramConfig) {
        Transaction txn = Transaction.current();
        this.writeField(customerProgramConfig, CUSTOMER_PROGRAM_FIELD_INDEX, txn);
    }

    /**
     * Stores the new section at index 16 in the current transaction.
     */
    public void setBackupEncryptionConfig(@NotNull BackupEncryptionConfig backupEncryptionConfig) {
        Transaction txn = Transaction.current();
        this.writeField(backupEncryptionConfig, BACKUP_ENCRYPTION_FIELD_INDEX, txn);
    }

    /**
     * The stored object replaces the one built from license and XML; this setter does not run it
     * through the builder again.
     */
    public void setRestrictionsConfig(@NotNull RestrictionsConfig restrictionsConfig) {
        Transaction txn = Transaction.current();
        this.writeField(restrictionsConfig, RESTRICTIONS_FIELD_INDEX, txn);
    }


    /**
     * Writes index 7 through the current transaction's change manager.
     */
    public void setPortsConfig(@NotNull PortsConfig portsConfig) {
        Transaction txn = Transaction.current();
        this.writeField(portsConfig, PORTS_FIELD_INDEX, txn);

    }

    /**
     * Reads index 8; this is the value setPersistentMailConfig writes.
     */
    @NotNull
    public PersistentMailConfig getPersistentMailConfig() {
        Transaction txn = Transaction.current();
        return (PersistentMailConfig) this.readField(MAIL_FIELD_INDEX, txn);
    }

    /**
     * The write must come before the cache invalidation below, so that whatever refills the cache
     * can see the new object in the transaction.
     */
    public void setPersistentMailConfig(PersistentMailConfig configObject) {
        Transaction txn = Transaction.current();
        this.writeField(configObject, MAIL_FIELD_INDEX, txn);
        // drop the cached mail account data so the new settings are used
        ((ServerConfigCache) ServerConfig.getInstance().getCacheContent()).invalidateMailAccountConfig();
    }

    public SarahRequestThreadPoolConfig getSarahRequestThreadPoolConfig() { return requestThreadPoolConfig; }

    /**
     * Reads index 10 via the current transaction.
     */
    @NotNull
    public DirectoriesConfig getDirectoriesConfig() {
        Transaction txn = Transaction.current();
        return (DirectoriesConfig) this.readField(DIRECTORIES_FIELD_INDEX, txn);
    }

    /**
     * Writes index 10 via the current transaction.
     */
    public void setDirectoriesConfig(DirectoriesConfig config) {
        Transaction txn = Transaction.current();
        this.writeField(config, DIRECTORIES_FIELD_INDEX, txn);
    }
    /**
     * Reads index 6; the object first stored there was built with the secure area section shared
     * by this class.
     */
    @NotNull
    public ActivationServerConfig getActivationServerConfig() {
        Transaction txn = Transaction.current();
        return (ActivationServerConfig) this.readField(ACTIVATION_SERVER_FIELD_INDEX, txn);
    }


    /**
     * A replacement passed here is stored as given; it is not rebuilt with the secure area section
     * held by this class.
     */
    public void setActivationServerConfig(@NotNull ActivationServerConfig newConfig) {
        Transaction txn = Transaction.current();
        this.writeField(newConfig, ACTIVATION_SERVER_FIELD_INDEX, txn);
    }

    /**
     * Reads index 17 via the current transaction.
     */
    @NotNull
    public LNLPApplicationsConfig getLNLPApplicationsConfig() {
        Transaction txn = Transaction.current();
        return (LNLPApplicationsConfig) this.readField(LNLP_APPLICATIONS_FIELD_INDEX, txn);
    }

    /**
     * Writes index 17 via the current transaction.
     */
    public void setLNLPApplicationsConfig(LNLPApplicationsConfig newConfig) {
        Transaction txn = Transaction.current();
        this.writeField(newConfig, LNLP_APPLICATIONS_FIELD_INDEX, txn);
    }

    /**
     * Reads index 14 via the current transaction.
     */
    @NotNull
    public AuthenticationConfig getAuthenticationConfig() {
        Transaction txn = Transaction.current();
        return (AuthenticationConfig) this.readField(AUTHENTICATION_FIELD_INDEX, txn);
    }

    /**
     * Writes index 14 via the current transaction.
     */
    public void setAuthenticationConfig(AuthenticationConfig newconfig) {
        Transaction txn = Transaction.current();
        this.writeField(newconfig, AUTHENTICATION_FIELD_INDEX, txn);
    }

    /**
     * Reads index 11 via the current transaction.
     */
    @NotNull
    public EricServiceConfig getEricServiceConfig() {
        Transaction txn = Transaction.current();
        return (EricServiceConfig) this.readField(ERIC_SERVICE_FIELD_INDEX, txn);}

    /**
     * Writes index 11 via the current transaction.
     */
    public void setEricServiceConfig(EricServiceConfig newconfig) {
        Transaction txn = Transaction.current();
        this.writeField(newconfig, ERIC_SERVICE_FIELD_INDEX, txn);

    }

    /**
     * Reads index 12; this class has no matching setter, so after construction the value changes
     * only through the framework.
     */
    public ClientMemoryConfig getClientMemoryConfig() {
        Transaction txn = Transaction.current();
        return (ClientMemoryConfig) this.readField(CLIENT_MEMORY_FIELD_INDEX, txn);}

    /**
     * Plain field read; this section has no setter either.
     */
    @NotNull
    public HealthCheckConfig getHealthCheckConfig(){
        return healthCheckConfig;
    }

    /**
     * Reads index 9 via the current transaction.
     */
    public PersistentProxyConfig getProxyConfig() {
        Transaction txn = Transaction.current();
        return (PersistentProxyConfig) this.readField(PROXY_FIELD_INDEX, txn);
    }

    /**
     * Writes index 9 via the current transaction.
     */
    public void setProxyConfig(PersistentProxyConfig proxyConfig) {
        Transaction txn = Transaction.current();
        this.writeField(proxyConfig, PROXY_FIELD_INDEX, txn);
    }

    /**
     * Reads index 18, whose field is named printPreviewDialogProperties.
     */
    public PersistentPrintPreviewConfig getPersistentPrintPreviewDialogProperties() {
        Transaction txn = Transaction.current();
        return (PersistentPrintPreviewConfig) this.readField(PRINT_PREVIEW_FIELD_INDEX, txn);
    }

    /**
     * Writes index 18 via the current transaction.
     */
    public void setPersistentPrintPreviewDialogProperties(PersistentPrintPreviewConfig persistentPrintPreviewConfig) {
        Transaction txn = Transaction.current();
        this.writeField(persistentPrintPreviewConfig, PRINT_PREVIEW_FIELD_INDEX, txn);
    }

    /**
     * Reads index 19 via the current transaction.
     */
    @NotNull
    public WebServicesConfig getWebServicesConfig() {
        Transaction txn = Transaction.current();
        return (WebServicesConfig) this.readField(WEB_SERVICES_FIELD_INDEX, txn);
    }

    /**
     * Writes index 19 via the current transaction.
     */
    public void setWebServicesConfig(WebServicesConfig webServicesConfig) {
        Transaction txn = Transaction.current();
        this.writeField(webServicesConfig, WEB_SERVICES_FIELD_INDEX, txn);
    }

    /**
     * Reads index 20; in this class only the constructor writes this index through writeField.
     */
    @NotNull
    public EmailNotificationConfigManager getEmailNotificationConfigManager() {
        Transaction txn = Transaction.current();
        return (EmailNotificationConfigManager) this.readField(EMAIL_NOTIFICATION_FIELD_INDEX, txn);
    }

    /**
     * The element is built fresh on each call from the sections' current values, reading the
     * fifteen change-manager sections through the current transaction.
     */
    @NotNull
    public LNElement getLNElement() {
        Transaction txn = Transaction.current();
        LNElement localCfgManager = new LNElement(CONFIG_ELEMENT_NAME);
        // Each section's XML becomes one child, in the order listed here, which differs from the
        // field index order: for example the server section at index 4 comes first, and the secure
        // area section at index 0 comes second.
        Stream.<ServerConfigElement>of(persistentServerConfig,
                secureAreaConfig,
                (PortsConfig) this.readField(PORTS_FIELD_INDEX, txn),
                healthCheckConfig,
                slfLoggerConfig,
                logConfig,
                (BackupEncryptionConfig) this.readField(BACKUP_ENCRYPTION_FIELD_INDEX, txn),
                (RestrictionsConfig) this.readField(RESTRICTIONS_FIELD_INDEX, txn),
                (DirectoriesConfig) this.readField(DIRECTORIES_FIELD_INDEX, txn),
                (ActivationServerConfig) this.readField(ACTIVATION_SERVER_FIELD_INDEX, txn),
                (LNLPApplicationsConfig) this.readField(LNLP_APPLICATIONS_FIELD_INDEX, txn),
                (AuthenticationConfig) this.readField(AUTHENTICATION_FIELD_INDEX, txn),
                (EricServiceConfig) this.readField(ERIC_SERVICE_FIELD_INDEX, txn),
                (ClientMemoryConfig) this.readField(CLIENT_MEMORY_FIELD_INDEX, txn),
                requestThreadPoolConfig,
                (PersistentProxyConfig) this.readField(PROXY_FIELD_INDEX, txn),
                (PersistentPrintPreviewConfig) this.readField(PRINT_PREVIEW_FIELD_INDEX, txn),
                (PersistentMailConfig) this.readField(MAIL_FIELD_INDEX, txn),
                (CustomerProgramConfig) this.readField(CUSTOMER_PROGRAM_FIELD_INDEX, txn),
                (WebServicesConfig) this.readField((WEB_SERVICES_FIELD_INDEX), txn),
                (EmailNotificationConfigManager) this.readField(EMAIL_NOTIFICATION_FIELD_INDEX, txn)
                )
                .forEach(slfElement -> localCfgManager.addChild(slfElement.getLNElement()));
        // The caller owns this new element; attaching it under a root makes it readable again by
        // the constructor through CONFIG_ELEMENT_NAME.
        return localCfgManager;
    }

    /**
     * Starts from a builder seeded with the license and imports each of the two optional XML
     * children only when it is present; with neither present, the result comes from the license
     * alone.
     */
    private RestrictionsConfig buildRestrictionsConfig(LNElement configManagerElement, @NotNull License license) {
        RestrictionsConfigBuilder restrictionsConfigBuilder = new RestrictionsConfigBuilder(license);
        // The current section format is imported first.
        Optional.ofNullable(configManagerElement.getChild("RestrictionConfig"))
            .ifPresent(restrictionsConfigBuilder::importLNElement);
        // Then the older request limit section is imported, if present; how it combines with the
        // current one is up to the builder.
        Optional.ofNullable(configManagerElement.getChild("RQLRequestLimitConfig"))
            .ifPresent(restrictionsConfigBuilder::importLegacyRQLRequestLimitXMLElement);
        return restrictionsConfigBuilder.build();
    }

    /**
     * Index-based read used by the persistence framework; case labels follow the index constants,
     * so case 13 returns restrictionsConfig, just as RESTRICTIONS_FIELD_INDEX is 13.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return secureAreaConfig;
            case 1:
                return slfLoggerConfig;
            case 2:
                return logConfig;
            case 3:
                return healthCheckConfig;
            case 4:
                return persistentServerConfig;
            case 5:
                return requestThreadPoolConfig;
            case 6:
                return activationServerConfig;
            case 7:
                return portsConfig;
            case 8:
                return mailConfig;
            case 9:
                return proxyConfig;
            case 10:
                return directoriesConfig;
            case 11:
                return ericServiceConfig;
            case 12:
                return clientMemoryConfig;
            case 13:
                return restrictionsConfig;
            case 14:
                return authenticationConfig;
            case 15:
                return customerProgramConfig;
            case 16:
                return backupEncryptionConfig;
            case 17:
                return lnlpApplicationsConfig;
            case 18:
                return printPreviewDialogProperties;
            case 19:
                return webServicesConfig;
            case 20:
                return emailNotificationConfigManager;
            default:
                break;
        }
        // Any index outside 0 to 20 ends here; for example the reserved index 21 gives "wrong
        // index: 21", and so does any negative index.
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Index-based write used by the framework; each cast fails with ClassCastException if the
     * value is not of the type stored at that index.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                secureAreaConfig = (SecureAreaConfig) value;
                return;
            case 1:
                slfLoggerConfig = (SLFLoggerConfig) value;
                return;
            case 2:
                logConfig = (LogConfig) value;
                return;
            case 3:
                healthCheckConfig = (HealthCheckConfig) value;
                return;
            case 4:
                persistentServerConfig = (PersistentServerConfig) value;
                return;
            case 5:
                requestThreadPoolConfig = (SarahRequestThreadPoolConfig) value;
                return;
            case 6:
                activationServerConfig = (ActivationServerConfig) value;
                return;
            case 7:
                portsConfig = (PortsConfig) value;
                return;
            case 8:
                mailConfig = (PersistentMailConfig) value;
                return;
            case 9:
                proxyConfig = (PersistentProxyConfig) value;
                return;
            case 10:
                directoriesConfig = (DirectoriesConfig) value;
                return;
            case 11:
                ericServiceConfig = (EricServiceConfig) value;
                return;
            case 12:
                clientMemoryConfig = (ClientMemoryConfig) value;
                return;
            case 13:
                restrictionsConfig = (RestrictionsConfig) value;
                return;
            case 14:
                authenticationConfig = (AuthenticationConfig) value;
                return;
            case 15:
                customerProgramConfig = (CustomerProgramConfig) value;
                return;
            case 16:
                backupEncryptionConfig = (BackupEncryptionConfig) value;
                return;
            case 17:
                lnlpApplicationsConfig = (LNLPApplicationsConfig) value;
                return;
            case 18:
                printPreviewDialogProperties = (PersistentPrintPreviewConfig) value;
                return;
            case 19:
                webServicesConfig = (WebServicesConfig) value;
                return;
            case 20:
                emailNotificationConfigManager = (EmailNotificationConfigManager) value;
                return;
            default:
                break;
        }
        // Reached for the same out-of-range indices as the getter, after no field has been
        // changed.
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Indices 0 to 20 make 21 fields; the reserved index 21 is not counted.
     */
    @Override
    public int _ln_getFieldCount() {
        return 21;
    }

    /**
     * Names returned here match the Java field names exactly, including
     * printPreviewDialogProperties for index 18.
     */
    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "secureAreaConfig";
            case 1:
                return "slfLoggerConfig";
            case 2:
                return "logConfig";
            case 3:
                return "healthCheckConfig";
            case 4:
                return "persistentServerConfig";
            case 5:
                return "requestThreadPoolConfig";
            case 6:
                return "activationServerConfig";
            case 7:
                return "portsConfig";
            case 8:
                return "mailConfig";
            case 9:
                return "proxyConfig";
            case 10:
                return "directoriesConfig";
            case 11:
                return "ericServiceConfig";
            case 12:
                return "clientMemoryConfig";
            case 13:
                return "restrictionsConfig";
            case 14:
                return "authenticationConfig";
            case 15:
                return "customerProgramConfig";
            case 16:
                return "backupEncryptionConfig";
            case 17:
                return "lnlpApplicationsConfig";
            case 18:
                return "printPreviewDialogProperties";
            case 19:
                return "webServicesConfig";
            case 20:
                return "emailNotificationConfigManager";
            default:
                break;
        }
        // Out-of-range indices fail here just as in the two field-value switches.
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * The answer is the same for every valid index; the index is only checked so that bad indices
     * fail the same way as elsewhere.
     */
    public boolean _ln_isSwappedField(int index) {
        // none of the 21 fields is swapped
        if (index >= 0 && index <= 20) {
            return false;
        }
        // Thrown for the same indices the other _ln_ switches reject.
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Every non-plain getter goes through here, so each read depends on the transaction passed in,
     * not on the Java field itself.
     */
    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    /**
     * All fifteen change-manager sections are written through here, both in the constructor and in
     * the setters.
     */
    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }

    private Object readSwapField(int index, Transaction txn) {
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Passes the element to the superclass and sets no field itself, so the XML import in the
     * other constructor does not run on this path.
     */
    public ConfigManager(LogConstructorElement element) {
        super(element);
    }

    /**
     * Like the constructor above, this only passes the element to the superclass.
     */
    public ConfigManager(InstanceConstructorElement element) {
        super(element);
    }

}
