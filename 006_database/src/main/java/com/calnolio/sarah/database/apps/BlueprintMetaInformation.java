/*
 * Holds the schema, module and role metadata taken from a compiled program, read either from a
 * file or from a byte tunnel. Both read paths wrap the source in a 65536-byte buffered stream,
 * deserialize the program and pass it to fromProgram. fromProgram first rejects duplicate schema
 * IDs, then fills the maps from each resource module that has a schema. The package-private put
 * methods let PersistentBlueprintMetaInformation rebuild an instance from stored data, and the map
 * getters let it copy the contents out.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.ModuleMetaInformation;
import ln.imdb.SchemaMetaInformation;

import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceModule;

import org.eclipse.collections.impl.factory.Maps;
import org.eclipse.collections.impl.factory.Sets;
import org.jetbrains.annotations.NotNull;

public class BlueprintMetaInformation {

    /**
     * In fromProgram, this map and schemaBinaryMap get entries for the same schema IDs, in the
     * same loop pass.
     */
    private final Map<Identifier, SchemaMetaInformation> schemaInformationMap = Maps.mutable.empty();

    private final Map<Identifier /*SchemaId*/, Binary> schemaBinaryMap = Maps.mutable.empty();

    /**
     * Keyed by module alias; each value records that alias together with the schema ID of the
     * module.
     */
    private final Map<Name /*module alias*/, ModuleMetaInformation> moduleInformationMap = Maps.mutable.empty();

    /**
     * A plain list, so order is kept and duplicates are not removed.
     */
    private final List<String> roleIdentifiers = new ArrayList<>();

    @NotNull
    private final IDEFileHeader fileHeader;

    /**
     * The two overloads differ only in their byte source; any IOException from reading goes
     * straight to the caller.
     */
    static BlueprintMetaInformation readMetaInformation(File classZipFile)
            throws IOException {

        return fromProgram(IDESerializationUtil.readExecutableWithoutLicenseChecking(
                new BufferedInputStream(new FileInputStream(classZipFile), 65536)));
    }

    static BlueprintMetaInformation readMetaInformation(RByteTunnel classZipTunnel)
            throws IOException {

        return fromProgram(IDESerializationUtil.readExecutableWithoutLicenseChecking(
                new BufferedInputStream(JdkIoBridge.asJdkInputStream(classZipTunnel), 65536)));
    }

    @NotNull
    private static BlueprintMetaInformation fromProgram(IDEProgram program) {

        final AbstractMainClass mainClass = program.findMainClass();

        // Runs before any map is filled, so a program with a repeated schema ID throws without
        // producing a partial instance.
        checkSchemaUniqueness(mainClass);

        BlueprintMetaInformation metaInformation =
                new BlueprintMetaInformation(program.getFileHeader());

        for (final ResourceModule resourceModule : mainClass.getResourceModules()) {
            ResourceDefinitionRoot schema = resourceModule.getSchema();
            // Modules without a schema add nothing, not even role identifiers, so a program with
            // no schema modules yields empty maps and an empty role list.
            if (schema != null) {
                final Name alias = resourceModule.getAlias();
                final Identifier schemaId = schema.getSchemaID();
                metaInformation.putModuleInformation(alias, new ModuleMetaInformation(alias, schemaId));

                final Text builderClassName = schema.getFullIMDBBuilderClassName();

                metaInformation.putSchemaInformation(schemaId,
                        new SchemaMetaInformation(builderClassName, schemaId));

                Binary classBinary = schema.getClassZipFile();
                metaInformation.putSchemaBinary(schemaId, classBinary);

                // The roles are read from the main class, not from the module, and are appended
                // inside the module loop.
                mainClass.getResourceRoles().forEach(role -> {
                    metaInformation.roleIdentifiers.add(role.getIdentifier());
                });
            }
        }
        return metaInformation;
    }

    BlueprintMetaInformation(@NotNull IDEFileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    SchemaMetaInformation getSchemaInformation(Identifier schemaID) {
        // Lookups here and in the other get methods return null for an unknown key, as the backing
        // Eclipse Collections maps do.
        return schemaInformationMap.get(schemaID);
    }

    public ModuleMetaInformation getModuleInformation(Name alias) {
        return moduleInformationMap.get(alias);
    }

    Collection<Name> getModuleNames(){
        // Returns the live key view of the module map, not a copy.
        return moduleInformationMap.keySet();
    }

    Binary getSchemaBinary(Identifier schemaID) {
        return schemaBinaryMap.get(schemaID);
    }

    @NotNull
    IDEFileHeader getFileHeader() {
        return fileHeader;
    }

    List<String> getRoleIdentifiers() {
        // Read-only view over the live list, so later addRoleIdentifiers calls show through it.
        return Collections.unmodifiableList(roleIdentifiers);
    }

    void putSchemaInformation(Identifier schemaId, SchemaMetaInformation schemaMetaInformation) {
        schemaInformationMap.put(schemaId, schemaMetaInformation);
    }

    void putSchemaBinary(Identifier schemaId, Binary schemaBinary) {
        schemaBinaryMap.put(schemaId, schemaBinary);
    }

    void putModuleInformation(Name alias, ModuleMetaInformation moduleInformation) {
        moduleInformationMap.put(alias, moduleInformation);
    }

    void addRoleIdentifiers(List<String> roleIds) {
        this.roleIdentifiers.addAll(roleIds);
    }

    Map<Identifier, SchemaMetaInformation> getSchemaInformationMap() {
        // These getters return the mutable maps themselves; PersistentBlueprintMetaInformation
        // reads them to copy the entries.
        return schemaInformationMap;
    }

    Map<Identifier, Binary> getSchemaBinaryMap() {
        return schemaBinaryMap;
    }

    Map<Name, ModuleMetaInformation> getModuleInformationMap() {
        return moduleInformationMap;
    }

    private static void checkSchemaUniqueness(AbstractMainClass mainClass) {
        Set<Identifier> schemaIDs = Sets.mutable.empty();
        for (ResourceDefinitionRoot rdr : mainClass.getResourceDefinitionRoots()) {
            Identifier schemaID = rdr.getSchemaID();
            // Set.add returns false on a repeat. For roots with IDs A, B, A, the first A and B
            // pass, and the second A throws with a German message naming that ID.
            if (!schemaIDs.add(schemaID /*add returns false if a value was already present*/))
                throw new IllegalUserActionException(
                            UIText.textDE(
                                    "Das Schema '%1' wurde zweimal innerhalb der IMDB-Schemas gefunden!")
                                    .param("%1", schemaID).build());
        }
    }


}
