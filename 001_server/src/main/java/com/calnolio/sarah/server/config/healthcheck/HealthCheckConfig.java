/*
 * Holds the health check server settings as a persistent object in the system in-memory database,
 * and converts them from and to an LNElement tree. The constructor looks for a "HealthCheckConfig"
 * child. If it finds one, initByLNElement fills the general and data-processing sub-configs and
 * the plugin map from it; otherwise default sub-configs are built from null elements. Fields are
 * read and written by index through the current transaction's change manager, and the public
 * getters wrap reads in the system database's read-access guard. getLNElement rebuilds the tree as
 * general config, then data processing, then a "Plugins" element with one child per plugin.
 */
package com.calnolio.sarah.server.config.healthcheck;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.FileConfigurableConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.healthcheck.ServerHealthCheckManager;

import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Contains settings for the health check server
 */
public class HealthCheckConfig extends DefaultPersistentObject implements FileConfigurableConfig, DefaultObjectGraphMember {
    private static String elementName = "HealthCheckConfig";
    private GeneralConfig generalConfig;
    private PersistentHashMap<String, HealthCheckPluginConfig> pluginConfigs;
    private DataProcessingConfig dataProcessingConfig;
    /**
     * These field indexes must equal the case numbers in the _ln_ switch methods below, and
     * fieldIndexEnd (3) equals the count returned by _ln_getFieldCount.
     */
    private static int generalConfigIndex = 0;
    private static int pluginConfigsIndex = 1;
    private static int dataProcessingConfigIndex = 2;
    private static int fieldIndexEnd = 3;

    public HealthCheckConfig(@NotNull LNElement config) {
        super();
        Transaction transaction = Transaction.current();
        LNElement hcfg = config.getChild("HealthCheckConfig");
        // The map is assigned before the branch because initByLNElement puts plugin entries into
        // it; when no child element exists, it simply stays empty.
        pluginConfigs = new PersistentHashMap<>();
        if (hcfg != null) {
            initByLNElement(hcfg);
            return;
        }
        // Without a HealthCheckConfig child, both sub-configs are built from a null element and no
        // plugins are added.
        writeField(new GeneralConfig((LNElement) null), generalConfigIndex, transaction);
        writeField(new DataProcessingConfig((LNElement) null), dataProcessingConfigIndex, transaction);
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        Transaction transaction = Transaction.current();
        LNElement currLnElement = new LNElement("HealthCheckConfig");
        // The casts rely on the constructor or initByLNElement having written both sub-config
        // fields in an earlier transaction.
        currLnElement.addChild(((GeneralConfig) readField(generalConfigIndex, transaction)).getLNElement());
        currLnElement.addChild(((DataProcessingConfig) readField(dataProcessingConfigIndex, transaction)).getLNElement());
        LNElement plugins = new LNElement("Plugins");
        // Map keys are not written out. Each plugin element is named by the plugin's type, and
        // initByLNElement uses that element name as the key again. The "Plugins" element is added
        // even when the map is empty, so reading the output back returns true.
        this.pluginConfigs.forEach((s, hcPluginConfig) -> plugins.addChild(hcPluginConfig.getLNElement()));
        currLnElement.addChild(plugins);
        return currLnElement;
    }

    /**
     * Returns the field's map instance itself rather than a copy.
     */
    public Map<String, HealthCheckPluginConfig> getPluginConfigs() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            return pluginConfigs;
        });
    }

    public DataProcessingConfig getDataProcessingConfig() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (DataProcessingConfig) readField(dataProcessingConfigIndex, transaction);
        });
    }

    public GeneralConfig getGeneralConfig() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (GeneralConfig) readField(generalConfigIndex, transaction);
        });
    }

    /**
     * Enables or disables the health check plugin and notifies the health check manager
     */
    public void setHealthCheckConfigs(boolean enabled) {

        // The flag is set on the ServerConfig singleton's health check config. The manager is
        // notified while its monitor is held, so code synchronized on the manager never sees the
        // flag changed without the notification.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            synchronized (ServerHealthCheckManager.getInstance()) {
                ServerConfig.getInstance().getHealthCheckConfig()
                        .getGeneralConfig().setEnableHealthCheckPlugin(enabled);
                ServerHealthCheckManager.getInstance().configChanged(enabled);
            }
        });
    }

    /**
     * The general and data-processing sub-configs are replaced on every call. The result is true
     * only when a "Plugins" child exists. For example, a Plugins element with children Disk and
     * Cpu adds entries keyed "Disk" and "Cpu", and existing entries are not cleared first.
     */
    @Override
    public boolean initByLNElement(@NotNull LNElement config) {
        Transaction transaction = Transaction.current();
        writeField(new GeneralConfig(config), generalConfigIndex, transaction);
        writeField(new DataProcessingConfig(config), dataProcessingConfigIndex, transaction);

        return Optional.ofNullable(config.getChild("Plugins")).map(plugins -> {
            plugins.getChildren().forEach(children -> {
                HealthCheckPluginConfig healthCheckPluginConfig = new HealthCheckPluginConfig();
                healthCheckPluginConfig.initByLNElement(children);
                pluginConfigs.put(children.getName(), healthCheckPluginConfig);
            });
            return true;
        }).orElse(false);
    }

    // Field access by index for the persistence layer
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return generalConfig;
            case 1:
                return pluginConfigs;
            case 2:
                return dataProcessingConfig;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * An index whose value has the wrong type fails the cast with a ClassCastException.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                generalConfig = (GeneralConfig) value;
                return;
            case 1:
                pluginConfigs = (PersistentHashMap) value;
                return;
            case 2:
                dataProcessingConfig = (DataProcessingConfig) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Must match the number of cases handled by the index switches.
        return 3;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "generalConfig";
            case 1:
                return "pluginConfigs";
            case 2:
                return "dataProcessingConfig";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * No field is stored as swap data, so all three go through readField and writeField.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // Reads a persistent field through the change manager of the given transaction
    private Object readField(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
    }

    // Writes a persistent field through the change manager of the given transaction
    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
    }

    private Object readSwappedField(int index, Transaction transaction) {
        // Swap slots start after the superclass's own fields, so index 0 maps to the slot equal to
        // the superclass field count.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Delegates entirely to the superclass and initializes no fields here, including the plugin
     * map.
     */
    public HealthCheckConfig(LogConstructorElement element) {
        super(element);
    }

    public HealthCheckConfig(InstanceConstructorElement element) {
        super(element);
    }
}
