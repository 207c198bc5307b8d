/*
 * Holds the values that scripts read as system variables during a dashboard run. Script name and
 * OID, the four paths, the execution instance UUID and the module map are fixed when the nested
 * builder's build is called. Database name, user name, serial ID and release are fetched from the
 * SarahAccessBridge singleton on every getter call. The RQL lock key is pulled from a supplier
 * each time it is read. The builder starts each field at a NIL or empty default, so unset values
 * read as NIL or empty rather than null.
 */
package com.calnolio.sarah.client.sections.project;

import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_data.DataContainer;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;

import calnolio.api.dashboard.systemvariable.AbstractSystemVariableInformation;
import calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables;
import calnolio.api.dashboard.systemvariable.DefaultConfigurableSystemVariables;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;

public class SummaClientSystemVariableInformation extends AbstractSystemVariableInformation
{
    @NotNull
    private final VarChar scriptName;
    /**
     * Kept as a container and unwrapped on each getScriptOID call, so the getter returns whatever
     * the container holds at call time.
     */
    @NotNull
    private final DataContainer<Int64> scriptOID;
    @NotNull
    private final URIPath masterPath, groupPath, accountingAreaPath, timeLevelPath;
    @NotNull
    private final UUID executionInstanceUUID;
    @NotNull
    private final Map<Name, Int32> moduleMap;
    @NotNull
    private final Supplier<Text> rqlLockKeySupplier;

    /**
     * The configurable variables and the bool types go to the superclass; all other arguments are
     * stored as given.
     */
    private SummaClientSystemVariableInformation(@NotNull VarChar scriptName, @NotNull DataContainer<Int64> scriptOID,
                                                 @NotNull URIPath masterPath, @NotNull URIPath groupPath, @NotNull URIPath accountingAreaPath, @NotNull URIPath timeLevelPath,
                                                 @NotNull UUID executionInstanceUUID, @NotNull Map<Name, Int32> moduleMap,
                                                 @NotNull ConfigurableSystemVariables configurableSystemVariables,
                                                 @NotNull Supplier<Text> rqlLockKeySupplier,
                                                 SystemVariableType... setBoolTypes)
    {
        super(configurableSystemVariables, setBoolTypes);
        this.scriptName = scriptName;
        this.scriptOID = scriptOID;
        this.masterPath = masterPath;
        this.groupPath = groupPath;
        this.accountingAreaPath = accountingAreaPath;
        this.timeLevelPath = timeLevelPath;
        this.executionInstanceUUID = executionInstanceUUID;
        this.moduleMap = moduleMap;
        this.rqlLockKeySupplier = rqlLockKeySupplier;
    }

    @NotNull
    public VarChar getScriptName()
    {
        return scriptName;
    }

    @NotNull
    public VarChar getDatabaseName()
    {
        // Looked up on every call rather than stored, so the value follows the bridge's current
        // model key.
        return VarChar.valueOf(queryBridge(SarahAccessBridge::getModelKey).toString());
    }

    @NotNull
    public VarChar getUserName()
    {
        return VarChar.valueOf(queryBridge(SarahAccessBridge::getUserName));
    }

    @NotNull
    public VarChar getSerialID()
    {
        // Nested lookup: first the license, then its serial ID, both inside the privileged block.
        return VarChar.valueOf(queryBridge((SarahAccessBridge access) -> access.getLicense().getSerialID()));
    }

    @NotNull
    public VarChar getRelease()
    {
        return VarChar.valueOf(queryBridge((SarahAccessBridge access) -> access.getSoftwareVersion().getLegacyTechnicalName()));
    }

    @NotNull
    public Int64 getScriptOID()
    {
        return scriptOID.getValue();
    }

    @NotNull
    public URIPath getMasterPath()
    {
        return masterPath;
    }

    @NotNull
    public URIPath getGroupPath()
    {
        return groupPath;
    }

    @NotNull
    public URIPath getTimeLevelPath()
    {
        return timeLevelPath;
    }

    @NotNull
    public URIPath getAccountingAreaPath()
    {
        return accountingAreaPath;
    }

    @NotNull
    public UUID getExecutionInstanceUUID()
    {
        return executionInstanceUUID;
    }

    @NotNull
    public Map<Name, Int32> getIMDBModuleMap()
    {
        return moduleMap;
    }

    /**
     * The supplier is called on every read; the builder's default returns Text.NIL.
     */
    @NotNull
    public Text getRQLLockKey()
    {
        return rqlLockKeySupplier.get();
    }

    /**
     * Same privileged lookup as in SummaClientEnvironmentConfiguration: it runs the function on
     * the bridge singleton with this class's own permissions.
     */
    private static <T> T queryBridge(Function<SarahAccessBridge, T> queryFunction)
    {
        return AccessController.doPrivileged((PrivilegedAction<T>) () -> queryFunction.apply(SarahAccessBridge.getInstance()));
    }

    /**
     * Fluent builder in which every setter returns this. build can run more than once, and each
     * new instance shares the same map, container, supplier and array.
     */
    public static class SummaClientSystemVariableInformationBuilder
    {
        private VarChar scriptName = VarChar.NIL;
        /**
         * A fresh container per builder, holding Int64.NIL until setScriptOID replaces it.
         */
        private DataContainer<Int64> scriptOID = new DataContainer<>(Int64.NIL);
        private URIPath masterPath = URIPath.NIL;
        private URIPath groupPath = URIPath.NIL;
        private URIPath accountingAreaPath = URIPath.NIL;
        private URIPath timeLevelPath = URIPath.NIL;
        private UUID executionInstanceUUID = UUID.NIL;
        private Map<Name, Int32> moduleMap = Collections.emptyMap();
        /**
         * Created once per builder, so every instance built from that builder shares this object.
         */
        private ConfigurableSystemVariables configurableVariables = new DefaultConfigurableSystemVariables();
        private Supplier<Text> rqlLockKeySupplier = () -> Text.NIL;
        /**
         * An empty array means no bool types reach the superclass unless setSetBoolTypes is
         * called.
         */
        private SystemVariableType[] systemVariableTypes = new SystemVariableType[0];

        public SummaClientSystemVariableInformationBuilder setScriptName(VarChar scriptName)
        {
            this.scriptName = scriptName;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setScriptOID(DataContainer<Int64> scriptOID)
        {
            this.scriptOID = scriptOID;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setMasterPath(URIPath masterPath)
        {
            this.masterPath = masterPath;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setExecutionInstanceUUID(UUID executionInstanceUUID)
        {
            this.executionInstanceUUID = executionInstanceUUID;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setModuleMap(Map<Name, Int32> moduleMap)
        {
            this.moduleMap = moduleMap;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setConfigurableVariables(ConfigurableSystemVariables configurableVariables)
        {
            this.configurableVariables = configurableVariables;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setSetBoolTypes(SystemVariableType... setBoolTypes)
        {
            // The varargs array is stored as passed, not copied.
            this.systemVariableTypes = setBoolTypes;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setGroupPath(URIPath groupPath)
        {
            // Unlike the master path setter, the group, time-level and accounting-area setters map
            // null to URIPath.NIL.
            this.groupPath = groupPath == null ? URIPath.NIL : groupPath;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setTimeLevelPath(URIPath timeLevelPath)
        {
            this.timeLevelPath = timeLevelPath == null ? URIPath.NIL : timeLevelPath;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setAccountingAreaPath(URIPath accountingAreaPath)
        {
            this.accountingAreaPath = accountingAreaPath == null ? URIPath.NIL : accountingAreaPath;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setRQLLockKeySupplier(@NotNull Supplier<Text> rqlLockKeySupplier)
        {
            this.rqlLockKeySupplier = rqlLockKeySupplier;
            return this;
        }


        public SummaClientSystemVariableInformation build()
        {
            return new SummaClientSystemVariableInformation(scriptName, scriptOID, masterPath, groupPath, accountingAreaPath, timeLevelPath,
                    executionInstanceUUID, moduleMap, configurableVariables, rqlLockKeySupplier, systemVariableTypes);
        }
    }
}
