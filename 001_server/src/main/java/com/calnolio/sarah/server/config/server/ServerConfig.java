/*
 * Gives the rest of the server one shared entry point to its configuration: a single instance
 * whose getters and setters each open read or write access on the system database, fetch the
 * ConfigManager of its root and hand it to a lambda. Section getters return what ConfigManager
 * returns, and setters replace a whole section. Settings without a section of their own go through
 * readServer and writeServer to the PersistentServerConfig. The model encryption keys are kept
 * there as one string, a map of model name to key packed by encodeKeys and unpacked by decodeKeys.
 * getDatabaseConfig additionally gathers the live state of a database into panel data.
 */
package com.calnolio.sarah.server.config.server;

import com.calnolio.base.crypto.Password;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.server.config.ConfigManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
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
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.config.proxy.PersistentProxyConfig;
import com.calnolio.sarah.server.config.restriction.RestrictionsConfig;
import com.calnolio.sarah.server.config.threadpool.SarahRequestThreadPoolConfig;
import com.calnolio.sarah.server.config.webservice.WebServicesConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.user.server.AbstractServerConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import ln.application.cache.CacheContent;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;
import ln.imdb.Database;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.mail.MailAccountConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration of the server: every section is read from and written to the configuration
 * sections of the system database ({@link ConfigManager}), each in an access of its own unless one
 * runs already. Figures of the running server (start time, server name) and a cache of values read
 * often ({@link ServerConfigCache}) are kept here.
 */
public final class ServerConfig extends AbstractServerConfig {

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to obtain it.
     */
    private static final ServerConfig INSTANCE = new ServerConfig();

    /**
     * Captured when INSTANCE is created, that is on first use of this class, and never changed
     * afterwards.
     */
    private final DateTime serverStartTime = DateTime.now();
    /**
     * Among the setters here, only setMailAccountConfig invalidates anything in this cache.
     */
    private final ServerConfigCache cacheContent = new ServerConfigCache();

    private ServerConfig() {
    }

    @NotNull
    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    @NotNull
    public CacheContent getCacheContent() {
        return cacheContent;
    }

    /**
     * The ConfigManager is looked up from the current root inside the access, so the lambda never
     * works with a manager fetched outside it; the lambda's result is returned unchanged.
     */
    private static <T> T read(@NotNull Function<ConfigManager, T> reader) {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> reader.apply(SystemDatabaseRoot.current().getConfigManager()));
    }

    /**
     * The whole lambda runs in one write access, so reading and changing a value inside it, as
     * startedSuccessfully and the key methods do, happen in the same access.
     */
    private static void write(@NotNull Consumer<ConfigManager> writer) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> writer.accept(SystemDatabaseRoot.current().getConfigManager()));
    }

    /**
     * Shortcut to the PersistentServerConfig section, used by every setting that has no section of
     * its own.
     */
    private static <T> T readServer(@NotNull Function<PersistentServerConfig, T> reader) {
        return read(configManager -> reader.apply(configManager.getPersistentServerConfig()));
    }

    private static void writeServer(@NotNull Consumer<PersistentServerConfig> writer) {
        write(configManager -> writer.accept(configManager.getPersistentServerConfig()));
    }

    // ---- the sections

    @NotNull
    public MailAccountConfig getMailAccountConfig() {
        return read(configManager -> configManager.getPersistentMailConfig().toMailAccountConfig());
    }

    public void setMailAccountConfig(@NotNull MailAccountConfig config) {
        write(configManager -> configManager.setPersistentMailConfig(new PersistentMailConfig(config)));
        // Invalidated only after write has returned, that is once the new section has been stored.
        cacheContent.invalidateMailAccountConfig();
    }

    /**
     * Reads and converts the whole mail section on each call.
     */
    public boolean isSendingEmailActivated() {
        return getMailAccountConfig().isActivated();
    }

    @NotNull
    public DirectoriesConfig getDirectoriesConfig() {
        return read(ConfigManager::getDirectoriesConfig);
    }

    public void setDirectoriesConfig(@NotNull DirectoriesConfig config) {
        write(configManager -> configManager.setDirectoriesConfig(config));
    }

    @NotNull
    public PortsConfig getPortsConfig() {
        return read(ConfigManager::getPortsConfig);
    }

    public void setPortsConfig(@NotNull PortsConfig config) {
        write(configManager -> configManager.setPortsConfig(config));
    }

    @NotNull
    public AuthenticationConfig getAuthenticationConfig() {
        return read(ConfigManager::getAuthenticationConfig);
    }

    public void setAuthenticationConfig(@NotNull AuthenticationConfig config) {
        write(configManager -> configManager.setAuthenticationConfig(config));
    }

    @NotNull
    public BackupEncryptionConfig getBackupEncryptionConfig() {
        return read(ConfigManager::getBackupEncryptionConfig);
    }

    public void setBackupEncryptionConfig(@NotNull BackupEncryptionConfig config) {
        write(configManager -> configManager.setBackupEncryptionConfig(config));
    }

    /**
     * Sets the default backup encryption password, the serial ID of the license.
     */
    public void updateDefaultBackupEncryptionConfig(@NotNull License license) {
        write(configManager -> {
            try {
                // The license's serial ID becomes the password; a WrongCharacterException from the
                // BackupEncryptionConfig constructor is rethrown unchecked and leaves the write
                // lambda with that exception.
                configManager.setBackupEncryptionConfig(new BackupEncryptionConfig(license.getSerialID().stringValue()));
            } catch (WrongCharacterException e) {
                throw new IllegalStateException("The serial ID of the license is no valid password", e);
            }
        });
    }

    @NotNull
    public ActivationServerConfig getActivationServerConfig() {
        return read(ConfigManager::getActivationServerConfig);
    }

    @NotNull
    public WebServicesConfig getWebServicesConfig() {
        return read(ConfigManager::getWebServicesConfig);
    }

    public void setWebServicesConfig(@NotNull WebServicesConfig config) {
        write(configManager -> configManager.setWebServicesConfig(config));
    }

    @NotNull
    public HealthCheckConfig getHealthCheckConfig() {
        return read(ConfigManager::getHealthCheckConfig);
    }

    @NotNull
    public EricServiceConfig getEricServiceConfig() {
        return read(ConfigManager::getEricServiceConfig);
    }

    public void setEricServiceConfig(@NotNull EricServiceConfig config) {
        write(configManager -> configManager.setEricServiceConfig(config));
    }

    @NotNull
    public CustomerProgramConfig getCustomerProgramConfig() {
        return read(ConfigManager::getCustomerProgramConfig);
    }

    public void setCustomerProgramConfig(@NotNull CustomerProgramConfig config) {
        write(configManager -> configManager.setCustomerProgramConfig(config));
    }

    @NotNull
    public ProxyConfig getWebProxyConfig() {
        // The persistent proxy section is converted into its serializable form inside the read
        // access.
        return read(configManager -> configManager.getProxyConfig().toSerializable());
    }

    public void setProxyConfig(@NotNull ProxyConfig config) {
        // Converted back to the persistent form before it replaces the stored section.
        write(configManager -> configManager.setProxyConfig(PersistentProxyConfig.fromSerializable(config)));
    }

    @NotNull
    public EmailNotificationConfigManager getEmailNotificationConfigManager() {
        return read(ConfigManager::getEmailNotificationConfigManager);
    }

    @NotNull
    public RestrictionsConfig getRestrictionsConfig() {
        return read(ConfigManager::getRestrictionsConfig);
    }

    public void setRestrictionsConfig(@NotNull RestrictionsConfig config) {
        write(configManager -> configManager.setRestrictionsConfig(config));
    }

    @NotNull
    public SLFLoggerConfig getSLFLoggerConfig() {
        return read(ConfigManager::getSLFLoggerConfig);
    }

    @NotNull
    public LogConfig getLogConfig() {
        return read(ConfigManager::getLogConfig);
    }

    @NotNull
    public LNLPApplicationsConfig getLNLPApplicationsConfig() {
        return read(ConfigManager::getLNLPApplicationsConfig);
    }

    public void setLNLPApplicationsConfig(@NotNull LNLPApplicationsConfig config) {
        write(configManager -> configManager.setLNLPApplicationsConfig(config));
    }

    public SarahRequestThreadPoolConfig getSarahRequestThreadPoolConfig() {
        return read(ConfigManager::getSarahRequestThreadPoolConfig);
    }

    /**
     * @return the configuration of the database
     * @throws IllegalStateException if there is no such database
     */
    @NotNull
    public Database.Config getDatabaseConfig(@NotNull ModelKey modelKey) {
        // Fails for an unknown model key before any state is gathered.
        Database database = IMDBManager.instance().getDatabaseThrowRuntimeException(modelKey);
        // the admin panel of the database shows its current state and the server's customer programs too
        com.calnolio.sarah.shared.container.imdb.IMDBContainer container = new com.calnolio.sarah.shared.container.imdb.IMDBContainer();
        container.setDatabaseLoadState(database.isLoaded() ? com.calnolio.sarah.shared.container.imdb.IMDBContainer.DatabaseLoadState.LOADED
                : com.calnolio.sarah.shared.container.imdb.IMDBContainer.DatabaseLoadState.NOT_LOADED);
        container.setDatabaseAdminState(database.isBusy() ? com.calnolio.sarah.shared.container.imdb.IMDBContainer.DatabaseAdminState.SAVING
                : com.calnolio.sarah.shared.container.imdb.IMDBContainer.DatabaseAdminState.IDLE);
        // The number of user sessions of this database drives both usageFlag, true from one
        // session on, and the usage text, e.g. "2 Sitzung(en)".
        int sessions = com.calnolio.sarah.server.session.SessionManager.instance().getAllDatabaseUserSessionsAsOrderedList(modelKey).size();
        CustomerProgramConfig customerPrograms = getCustomerProgramConfig();
        // Filled with Text, Boolean, the container, a list and the report, and handed to
        // setPanelData at the end.
        Map<String, Object> state = new java.util.HashMap<>();
        state.put("name", modelKey.getName());
        state.put("key_type", Text.valueOf(database.getConfig().getDatabaseType() == ln.imdb.DatabaseType.READ
                ? "Datenbank mit Lesezugriff" : "Datenbank mit Schreibzugriff"));
        state.put("databaseContainer", container);
        state.put("databaseInformation", Text.NIL);
        state.put("statusText", Text.valueOf(database.isLoaded() ? "geladen" : "nicht geladen"));
        state.put("usageFlag", sessions > 0);
        state.put("usagetext", Text.valueOf(sessions + " Sitzung(en)"));
        state.put("securityAdviceAccepted", customerPrograms.isSecurityAdviceAccepted());
        state.put("customerProgramOnServerEnalbed", customerPrograms.isEnabled());
        state.put("serverLibraries", new java.util.ArrayList<>(customerPrograms.getAllServerLibraries()));
        // the last change, the revision and the calculated memory of the loaded database, and its modules (the IMDB-Module tab;
        // a module's ID links to its debug dialog, which only a development environment has)
        ln.imdb.ModuleIMDB base = database.getBaseIMDB();
        // Summed only over loaded modules, each converted from its object count.
        long bytes = 0;
        com.calnolio.lisa.report.SimpleTableReport modules = new com.calnolio.lisa.report.SimpleTableReport();
        modules.addColumn(com.calnolio.lisa.report.SimpleTableReport.LEFT, ln.base_data.i18n.UIText.DE("IMDB-Modul"), false);
        modules.addColumn(com.calnolio.lisa.report.SimpleTableReport.LEFT, ln.base_data.i18n.UIText.DE("Status"), false);
        modules.addColumn(com.calnolio.lisa.report.SimpleTableReport.RIGHT, ln.base_data.i18n.UIText.DE("Objekte"), false);
        // One report row per module: its ID, its load state, and its object count, or 0 if it is
        // not loaded.
        for (ln.imdb.ModuleIMDB imdb : database.getIMDBs(true)) {
            boolean loaded = imdb.getStateManager().isLoaded();
            bytes += loaded ? ln.imdb.ModuleIMDB.convertObjectCountToMemoryUsage(imdb.getObjects().size()) : 0;
            // The ID cell gets the link target "Debug/" plus the ID only in a development
            // environment, otherwise null.
            modules.addRow().addValue(imdb.getID(), null, com.calnolio.lisa.util.development.DevelopmentServiceUtil.isDevelopmentEnvironment() ? "Debug/" + imdb.getID() : null)
                    .addValue(Text.valueOf(loaded ? "geladen" : "nicht geladen")).addValue(loaded ? imdb.getObjects().size() : 0);
        }
        state.put("moduleReport", modules);
        // When the database is not loaded, the modification, revision and memory entries show
        // Text.NIL or "-", and base is not used.
        state.put("modification", database.isLoaded()
                ? ln.base_data.time.point.UTC_MS.valueOf(base.getStateManager().getLastChangeTime()) : Text.NIL);
        state.put("revisiontext", Text.valueOf(database.isLoaded() ? "Revision " + base.currentRevision().getRevisionID() : "-"));
        // Shows whole megabytes by integer division, and anything below 1 MB as "< 1 MB"; e.g.
        // 3,500,000 bytes gives 3,500,000 / 1,048,576 = 3, shown as "3 MB".
        state.put("calculatedMemoryUsage", Text.valueOf(database.isLoaded() ? (bytes < 1024L * 1024L ? "< 1 MB" : bytes / (1024L * 1024L) + " MB") : "-"));
        // The panel data is stored on the database's own config object, which is returned itself,
        // so each call replaces the data of the previous one.
        database.getConfig().setPanelData(state);
        return database.getConfig();
    }

    // ---- the server

    /**
     * @return the name of the computer the server runs on
     */
    @NotNull
    public String getServerName() {
        try {
            // Resolved on every call; if the local host cannot be resolved, "localhost" is
            // returned instead of an exception.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * @return the address under which clients reach the server: https if it is enabled, else http
     */
    @NotNull
    public HTTPHost getHttpHost() {
        PortsConfig ports = getPortsConfig();
        // Prefers https: when it is enabled the https port is used, even if http is enabled too.
        return ports.isHttpsEnabled()
                ? new HTTPHost(getServerName(), ports.getHttpsPort(), true)
                : new HTTPHost(getServerName(), ports.getHttpPort(), false);
    }

    /**
     * @return the address under which the server is reached on this computer
     */
    @NotNull
    public HTTPHost getLocalHttpHost() {
        PortsConfig ports = getPortsConfig();
        // Unlike getHttpHost this prefers plain http, and falls back to the https port only when
        // http is disabled.
        return ports.isHttpEnabled()
                ? new HTTPHost("localhost", ports.getHttpPort(), false)
                : new HTTPHost("localhost", ports.getHttpsPort(), true);
    }

    /**
     * @return the update server of the program environment
     */
    @NotNull
    public HTTPHost getUpdateHTTPHost() {
        try {
            // Any failure while building the host is rethrown as IllegalStateException carrying
            // the cause.
            return new HTTPHost(ProgramEnvironment.get());
        } catch (Exception e) {
            throw new IllegalStateException("The update server of the program environment is not valid", e);
        }
    }

    /**
     * @return the ID of this installation, as the licensing server knows it
     */
    @NotNull
    public Text getInstallationId() {
        return Text.valueOf(LicenseController.getInstance().getInstallationInfo().getInstallationId());
    }

    @NotNull
    public String getSarahConfigUUID() {
        // Read from the secure area section on each call.
        return read(configManager -> configManager.getSecureAreaConfig().getSarahConfigUUID());
    }

    @NotNull
    public DateTime getServerStartTime() {
        return serverStartTime;
    }

    /**
     * @return the format context of the server's locale, e.g. for mails
     */
    @NotNull
    public DataFormatContext buildDataFormatContext() {
        return BaseLocaleManager.getDataFormatContext();
    }

    public boolean isCheckModelVersion() {
        return readServer(PersistentServerConfig::isCheckModelVersion);
    }

    public void setCheckModelVersion(boolean checkModelVersion) {
        writeServer(config -> config.setCheckModelVersion(checkModelVersion));
    }

    public boolean isForceFallbackAfterSwUpdate() {
        return readServer(PersistentServerConfig::isForceFallbackAfterSwUpdate);
    }

    public void setForceFallbackAfterSwUpdate(boolean forceFallback) {
        writeServer(config -> config.setForceFallbackAfterSwUpdate(forceFallback));
    }

    public boolean executeDummyBackupOnStart() {
        return readServer(PersistentServerConfig::isExecuteDummyBackupOnStart);
    }

    public void setExecuteDummyBackupOnStart(boolean execute) {
        writeServer(config -> config.setExecuteDummyBackupOnStart(execute));
    }

    @Nullable
    public String getIMDBDirPath() {
        return readServer(PersistentServerConfig::getImdbDirPath);
    }

    public void setIMDBDirPath(@Nullable String path) {
        writeServer(config -> config.setImdbDirPath(path));
    }

    public int getSuccessfulStartCount() {
        return readServer(PersistentServerConfig::getSuccessfulStartCount);
    }

    /**
     * Counts a start of the server that went well.
     */
    public void startedSuccessfully() {
        // Read and write share the one write access, so the increment starts from the value
        // present when the write runs; at Integer.MAX_VALUE the int addition wraps to a negative
        // count.
        writeServer(config -> config.setSuccessfulStartCount(config.getSuccessfulStartCount() + 1));
    }

    /**
     * Notes the software version before a restart for an update; a start with the same version was
     * one without update.
     */
    public void setSoftwareVersionBeforeRestart(@NotNull SoftwareVersion version) {
        writeServer(config -> config.setSoftwareVersionBeforeRestart(version.toPersistent()));
    }

    /**
     * @return whether the version noted before the last restart is the running one
     */
    public boolean wasStartWithoutUpdate() {
        String before = readServer(PersistentServerConfig::getSoftwareVersionBeforeRestart);
        // A version never noted (null) counts as a start without update; otherwise the persistent
        // form of the running version must equal the noted text exactly.
        return before == null || before.equals(com.calnolio.lisa.spi.VersionService.getSoftwareVersion().toPersistent());
    }

    public boolean hasServerMemoryChanged() {
        return readServer(PersistentServerConfig::isServerMemoryChanged);
    }

    public void setHasServerMemoryChanged(boolean changed) {
        writeServer(config -> config.setServerMemoryChanged(changed));
    }

    /**
     * Creates a new random key for the encryption of the model's files and keeps it.
     */
    @NotNull
    public Password createModelEncryptionKey(@NotNull String modelName) {
        // 32 random bytes; Base64 turns them into 44 characters ending in one '=' of padding,
        // which decodeKeys must not take for the separator.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        // Encoded before the write so that the very same text is stored and returned.
        String encoded = Base64.getEncoder().encodeToString(key);
        writeServer(config -> {
            // Decoding, changing and re-encoding run inside one write access; putting a name
            // already present replaces its key and keeps its position in the LinkedHashMap.
            Map<String, String> keys = decodeKeys(config.getModelEncryptionKeys());
            keys.put(modelName, encoded);
            config.setModelEncryptionKeys(encodeKeys(keys));
        });
        return Password.of(encoded);
    }

    /**
     * Keeps the key of the model's files under the model's name, e.g. after a rename.
     */
    public void setModelEncryptionKey(@NotNull String modelName, @NotNull Password key) {
        // The plain text is stored unchanged, in the same place in the string where
        // createModelEncryptionKey stores its Base64 text.
        String encoded = new String(key.toPlainText().array());
        writeServer(config -> {
            Map<String, String> keys = decodeKeys(config.getModelEncryptionKeys());
            keys.put(modelName, encoded);
            config.setModelEncryptionKeys(encodeKeys(keys));
        });
    }

    /**
     * @return the key the model's files are encrypted with
     * @throws IllegalStateException if the model has no key
     */
    @NotNull
    public Password getModelEncryptionKey(@NotNull String modelName) {
        // Decodes the whole key string on each call and looks the name up; an entry that
        // decodeKeys skipped is reported as missing here.
        String encoded = decodeKeys(readServer(PersistentServerConfig::getModelEncryptionKeys)).get(modelName);
        if (encoded == null) {
            throw new IllegalStateException("No encryption key for model " + modelName);
        }
        return Password.of(encoded);
    }

    private static Map<String, String> decodeKeys(@Nullable String text) {
        Map<String, String> keys = new LinkedHashMap<>();
        // Null and empty text both yield an empty map, so the default "" of the persistent object
        // means no keys.
        if (text != null && !text.isEmpty()) {
            // Entries are separated by ';', a character that never occurs in Base64 text.
            for (String entry : text.split(";")) {
                // Worked example: the name "ab" encodes to "YWI=", so in the entry "YWI=="
                // followed by the key the first '=' is at index 3; the loop skips it and stops at
                // index 4, the real separator.
                int separator = entry.indexOf('=');
                // the encoded name is a multiple of four characters long, its padding never stands at such a position
                while (separator >= 0 && separator % 4 != 0) {
                    separator = entry.indexOf('=', separator + 1);
                }
                // An empty name encodes to nothing, giving a separator at 0, so such an entry is
                // skipped, as is one with no '=' at a multiple of four; when a name appears twice,
                // the later entry wins.
                if (separator > 0) {
                    keys.put(new String(Base64.getDecoder().decode(entry.substring(0, separator)), java.nio.charset.StandardCharsets.UTF_8),
                            entry.substring(separator + 1));
                }
            }
        }
        return keys;
    }

    private static String encodeKeys(Map<String, String> keys) {
        StringBuilder text = new StringBuilder();
        keys.forEach((name, key) -> {
            if (text.length() > 0) {
                text.append(';');
            }
            // The name is Base64 encoded so that a ';' or '=' in it cannot break the format, while
            // the key is appended as it is; the encoded name's length is always a multiple of
            // four, which decodeKeys relies on.
            text.append(Base64.getEncoder().encodeToString(name.getBytes(java.nio.charset.StandardCharsets.UTF_8))).append('=').append(key);
        });
        return text.toString();
    }
}
