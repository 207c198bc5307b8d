/*
 * Holds one health check plugin's settings as a persistent object with six indexed fields, read
 * and written through the current transaction's change manager. Each getter and setter wraps its
 * access in the system database's read or write guard. getProperties copies all six fields into a
 * new map. reconcileWith applies only the enabled flag, check interval and interval type from a
 * map and returns the ones that changed. initByLNElement takes the element name as the type and
 * parses three optional attributes, and getLNElement writes the same three back under an element
 * named by the type, so displayName and description do not survive the element form.
 */
package com.calnolio.sarah.server.config.healthcheck;

import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.sarah.server.config.SystemDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent configuration of a single health check plugin
 */
public class HealthCheckPluginConfig extends DefaultPersistentObject implements HealthCheckSubConfig, DefaultObjectGraphMember {
    /**
     * In the shown code these fields are assigned only by _ln_setFieldValue. Any of them may be
     * null when never configured, and getLNElement then skips the matching attribute.
     */
    private Data displayName;
    private String type;
    private Data description;
    private Boolean enabled;
    private HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType;
    private Long checkInterval;
    /**
     * These indexes must equal the case numbers in the _ln_ switch methods, and fieldIndexEnd (6)
     * equals _ln_getFieldCount.
     */
    private static int displayNameIndex = 0;
    private static int typeIndex = 1;
    private static int descriptionIndex = 2;
    private static int enabledIndex = 3;
    private static int intervalTypeIndex = 4;
    private static int checkIntervalIndex = 5;
    private static int fieldIndexEnd = 6;

    /**
     * Leaves every field unset; HealthCheckConfig calls initByLNElement right after creating each
     * plugin this way.
     */
    public HealthCheckPluginConfig() {}

    public Data getDisplayName() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (Data) readField(displayNameIndex, transaction);
        });
    }

    /**
     * The lambda returns the value only to fit the value-returning form of the write guard, and
     * the result is discarded.
     */
    public void setDisplayName(@NotNull Data displayName) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            writeField(displayName, displayNameIndex, transaction);
            return displayName;
        });
    }

    public String getType() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (String) readField(typeIndex, transaction);
        });
    }

    public void setType(@NotNull String type) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            writeField(type, typeIndex, transaction);
            return type;
        });
    }

    public Data getDescription() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (Data) readField(descriptionIndex, transaction);
        });
    }

    public void setDescription(@NotNull Data description) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            writeField(description, descriptionIndex, transaction);
            return description;
        });
    }

    /**
     * Returns a boxed Boolean that is null if the flag was never set, so unboxing it can throw.
     */
    public Boolean isEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (Boolean) readField(enabledIndex, transaction);
        });
    }

    public void setEnabled(@NotNull Boolean enabled) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            writeField(enabled, enabledIndex, transaction);
            return enabled;
        });
    }

    public HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType getIntervalType() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) readField(intervalTypeIndex, transaction);
        });
    }

    public void setIntervalType(@NotNull HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            writeField(intervalType, intervalTypeIndex, transaction);
            return intervalType;
        });
    }

    public Long getCheckInterval() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            return (Long) readField(checkIntervalIndex, transaction);
        });
    }

    public void setCheckInterval(@NotNull Long checkInterval) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            writeField(checkInterval, checkIntervalIndex, transaction);
            return checkInterval;
        });
    }

    @Override
    public Map<String, Object> getProperties() {
        // Each call builds a new HashMap, so editing the result does not touch stored fields.
        // Unset fields appear as null values, and the key "isEnabled" matches the one read by
        // reconcileWith.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            Map<String, Object> pluginStatusProperties = new HashMap<>();
            pluginStatusProperties.put("displayName", (Data) readField(displayNameIndex, transaction));
            pluginStatusProperties.put("type", (String) readField(typeIndex, transaction));
            pluginStatusProperties.put("description", (Data) readField(descriptionIndex, transaction));
            pluginStatusProperties.put("isEnabled", (Boolean) readField(enabledIndex, transaction));
            pluginStatusProperties.put("intervalType",
                    (HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) readField(intervalTypeIndex, transaction));
            pluginStatusProperties.put("checkInterval", (Long) readField(checkIntervalIndex, transaction));
            return pluginStatusProperties;
        });
    }

    @Override
    public Map<String, Object> reconcileWith(Map<String, Object> props) {
        // A key that is missing or mapped to null is skipped, so null never clears a field. Values
        // must be exactly Boolean, Long and IntervalType. An Integer 60, for example, never equals
        // a stored Long 60 and then fails the Long cast. Example: stored enabled=true and interval
        // 60L, with props {isEnabled=false, checkInterval=60L, displayName=x}, writes only the
        // flag and returns {isEnabled=false}.
        return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Map<String, Object> differences = new HashMap<>();
            Optional.ofNullable(props.get("isEnabled")).ifPresent(val -> {
                Transaction transaction = Transaction.current();
                if (!Objects.equals(val, (Boolean) readField(enabledIndex, transaction))) {
                    writeField((Boolean) val, enabledIndex, transaction);
                    // The value is read back after the write, so the reported value is what the
                    // transaction now holds.
                    differences.put("isEnabled", (Boolean) readField(enabledIndex, transaction));
                }
            });

            Optional.ofNullable(props.get("checkInterval")).ifPresent(val -> {
                Transaction transaction = Transaction.current();
                if (!Objects.equals(val, (Long) readField(checkIntervalIndex, transaction))) {
                    writeField((Long) val, checkIntervalIndex, transaction);
                    differences.put("checkInterval", (Long) readField(checkIntervalIndex, transaction));
                }
            });

            Optional.ofNullable(props.get("intervalType")).ifPresent(val -> {
                Transaction transaction = Transaction.current();
                if (!Objects.equals(val,
                        (HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) readField(intervalTypeIndex, transaction))) {
                    writeField((HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) val, intervalTypeIndex, transaction);
                    differences.put("intervalType",
                            (HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) readField(intervalTypeIndex, transaction));
                }
            });
            // Other attributes are not reconciled
            return differences;
        });
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        Transaction transaction = Transaction.current();
        // The element name is the stored type, matching initByLNElement, which takes the type from
        // the element name.
        LNElement ret = new LNElement((String) readField(typeIndex, transaction));
        Optional.ofNullable((Boolean) readField(enabledIndex, transaction))
                .ifPresent(bool -> ret.setAttribute("isEnabled", bool.toString()));
        Optional.ofNullable((Long) readField(checkIntervalIndex, transaction))
                .ifPresent(bool -> ret.setAttribute("checkInterval", bool.toString()));
        Optional.ofNullable((HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) readField(intervalTypeIndex, transaction))
                .ifPresent(bool -> ret.setAttribute("intervalType", bool.internalName));
        return ret;
    }

    @Override
    public boolean initByLNElement(@NotNull LNElement config) {
        Transaction transaction = Transaction.current();
        writeField(config.getName(), typeIndex, transaction);
        Optional.ofNullable(config.getValue("isEnabled")).ifPresent(e -> {
            Transaction currentTransaction = Transaction.current();
            // Boolean.valueOf gives true only for "true" in any case; any other text, for example
            // "yes", stores false.
            writeField(Boolean.valueOf(e), enabledIndex, currentTransaction);
        });
        // When getByInternalName yields an empty result for the attribute text, the interval type
        // is not written.
        Optional.ofNullable(config.getValue("intervalType"))
                .ifPresent(v -> HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType.getByInternalName(v)
                .ifPresent(type -> {
                    Transaction currentTransaction = Transaction.current();
                    writeField(type, intervalTypeIndex, currentTransaction);
                }));
        Optional.ofNullable(config.getValue("checkInterval")).ifPresent(value -> {
            Transaction currentTransaction = Transaction.current();
            try {
                // For example, "60" stores 60L, while "1m" throws NumberFormatException, which is
                // logged as a warning and leaves the interval unwritten.
                writeField(Long.valueOf(value), checkIntervalIndex, currentTransaction);
            } catch (NumberFormatException e) {
                Logger.warning(Text.safeValueOf(String.format("Error parsing check interval: %s. Reverting to default",
                        e.getMessage())));
            }
        });
        return true;
    }

    // Field access by index for the persistence layer
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return displayName;
            case 1:
                return type;
            case 2:
                return description;
            case 3:
                return enabled;
            case 4:
                return intervalType;
            case 5:
                return checkInterval;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                displayName = (Data) value;
                return;
            case 1:
                type = (String) value;
                return;
            case 2:
                description = (Data) value;
                return;
            case 3:
                enabled = (Boolean) value;
                return;
            case 4:
                intervalType = (HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) value;
                return;
            case 5:
                checkInterval = (Long) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Must match the number of cases handled by the index switches.
        return 6;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "displayName";
            case 1:
                return "type";
            case 2:
                return "description";
            case 3:
                return "isEnabled";
            case 4:
                return "intervalType";
            case 5:
                return "checkInterval";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * No field is swap data, so all six go through readField and writeField.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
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
        // Swap slots are offset by the superclass field count, so index 0 maps to the slot equal
        // to that count.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Delegates entirely to the superclass and sets no fields here.
     */
    public HealthCheckPluginConfig(LogConstructorElement element) {
        super(element);
    }

    public HealthCheckPluginConfig(InstanceConstructorElement element) {
        super(element);
    }
}
