/*
 * Stores a blueprint's schema, module, role and IDE header metadata as a persistent ln.imdb
 * object. The RByteTunnel constructor parses the program through BlueprintMetaInformation and
 * converts each schema and module entry into its persistent wrapper. createTransient runs the
 * reverse conversion into a fresh BlueprintMetaInformation. The five fields are exposed to the
 * persistence layer by index through the _ln_ methods, whose switch cases must stay in step with
 * the index constants.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.imdb.ModuleMetaInformation;
import ln.imdb.Persistent;
import ln.imdb.SchemaMetaInformation;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

@Persistent
public class PersistentBlueprintMetaInformation extends DefaultPersistentObject implements
        DefaultObjectGraphMember {

    /**
     * Maps schema ID to persistent schema info; when built from a program, the same IDs key
     * schemaToClassesMap.
     */
    private PersistentMap<Identifier, PersistentSchemaMetaInformation> schemaInformationMap;

    private PersistentMap<Identifier /*SchemaId*/, Binary> schemaToClassesMap;

    private PersistentMap<Name/*module alias*/, PersistentModuleMetaInformation> aliasToModuleInformationMap;

    private PersistentList<String> roleIdentifiers;

    @NotNull
    private PersistentIDEFileHeader ideHeader;

    public PersistentBlueprintMetaInformation(RByteTunnel classZipTunnel)
            throws IOException {
        // The persistent collections start empty. The plain maps of the transient reader are then
        // copied entry by entry: schema and module values are wrapped, while binaries go in
        // unchanged.
        schemaInformationMap = new PersistentHashMap<>();
        schemaToClassesMap = new PersistentHashMap<>();
        aliasToModuleInformationMap = new PersistentHashMap<>();
        roleIdentifiers = new PersistentArrayList<>();

        BlueprintMetaInformation blueprintMetaInformation =
                BlueprintMetaInformation.readMetaInformation(classZipTunnel);

        for (Map.Entry<Identifier, SchemaMetaInformation> entry : blueprintMetaInformation.getSchemaInformationMap().entrySet()) {
            schemaInformationMap.put(entry.getKey(), new PersistentSchemaMetaInformation(entry.getValue()));
        }

        schemaToClassesMap.putAll(blueprintMetaInformation.getSchemaBinaryMap());

        for (Map.Entry<Name, ModuleMetaInformation> entry : blueprintMetaInformation.getModuleInformationMap().entrySet()) {
            aliasToModuleInformationMap.put(entry.getKey(), new PersistentModuleMetaInformation(entry.getValue()));
        }
        // The header is converted after the maps, and roles are added last, keeping their order
        // and duplicates from the transient list.
        this.ideHeader = new PersistentIDEFileHeader(blueprintMetaInformation.getFileHeader());
        this.roleIdentifiers.addAll(blueprintMetaInformation.getRoleIdentifiers());
    }

    public BlueprintMetaInformation createTransient(){
        // Each call builds a new transient object. The header, schema and module values are
        // rebuilt from the persistent data, while the stored Binary values and role strings are
        // passed through as they are.
        BlueprintMetaInformation transientObject = new BlueprintMetaInformation(this.ideHeader.createTransient());
        for (Map.Entry<Identifier, PersistentSchemaMetaInformation> entry : schemaInformationMap.entrySet()) {
            transientObject.putSchemaInformation(entry.getKey(), new SchemaMetaInformation(entry.getValue().getImdbBuilderClassName(), entry.getValue().getSchema()));
        }
        for (Map.Entry<Identifier, Binary> entry : schemaToClassesMap.entrySet()) {
            transientObject.putSchemaBinary(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Name, PersistentModuleMetaInformation> entry : aliasToModuleInformationMap.entrySet()) {
            transientObject.putModuleInformation(entry.getKey(), new ModuleMetaInformation(entry.getValue().getAlias(), entry.getValue().getSchema()));
        }
        transientObject.addRoleIdentifiers(this.roleIdentifiers);
        return transientObject;
    }

    public SchemaMetaInformation getSchemaMetaInformation(Identifier schemaID) {
        // The schemaID must be in the map: an unknown ID leaves psmi null, and the next line then
        // throws NullPointerException. A new SchemaMetaInformation is built on every call.
        PersistentSchemaMetaInformation psmi = schemaInformationMap.get(schemaID);
        return new SchemaMetaInformation(psmi.getImdbBuilderClassName(), psmi.getSchema());
    }

    public ModuleMetaInformation getModuleInformation(Name alias) {
        // Same rule as getSchemaMetaInformation: an alias that is not in the map leads to a
        // NullPointerException on the next line.
        PersistentModuleMetaInformation pmmi = aliasToModuleInformationMap.get(alias);
        return new ModuleMetaInformation(pmmi.getAlias(), pmmi.getSchema());
    }


    /**
     * Returns the stored binary for the schema ID without wrapping it.
     */
    public Binary getClasses(Identifier schemaID) {
        return schemaToClassesMap.get(schemaID);
    }

    @NotNull
    public PersistentIDEFileHeader getPersistentIDEHeader() {
        return ideHeader;
    }

    /**
     * The constants count up by one, giving 0 to 4 and FIELD_COUNT 5. The switch statements below
     * use literal values, so reordering these constants alone would not change which field an
     * index reaches.
     */
    private static int SCHEMA_INFORMATION_MAP_INDEX = 0;

    private static int SCHEMA_TO_CLASSES_MAP_INDEX = SCHEMA_INFORMATION_MAP_INDEX + 1;

    private static int ALIAS_TO_MODULE_MAP_INDEX = SCHEMA_TO_CLASSES_MAP_INDEX + 1;

    private static int ROLE_IDENTIFIERS_INDEX = ALIAS_TO_MODULE_MAP_INDEX + 1;

    private static int IDE_HEADER_INDEX = ROLE_IDENTIFIERS_INDEX + 1;

    private static int FIELD_COUNT = IDE_HEADER_INDEX + 1;

    /** Internal class function. */
    @Override
    public Object _ln_getFieldValue(int index) {
        // Indexes 0 to 4 map to the fields in declaration order. Any other index throws
        // IllegalStateException, which the catch passes on unchanged.
        try {
            switch(index) {
                case 0: return schemaInformationMap;
                case 1: return schemaToClassesMap;
                case 2: return aliasToModuleInformationMap;
                case 3: return roleIdentifiers;
                case 4: return ideHeader;
                default: throw new IllegalStateException("wrong index: " + index);
            }
        } catch (final IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Internal class function.
     */
    @Override
    public void _ln_setFieldValue(int index, Object $value) {
        // Mirrors _ln_getFieldValue. Each value is cast to its field's type, so a value that is
        // not of the field's raw type throws ClassCastException.
        try {
            switch(index) {
                case 0: schemaInformationMap = (PersistentMap<Identifier, PersistentSchemaMetaInformation>) $value; break;
                case 1: schemaToClassesMap = (PersistentMap<Identifier, Binary>) $value; break;
                case 2: aliasToModuleInformationMap = (PersistentMap<Name, PersistentModuleMetaInformation>) $value; break;
                case 3: roleIdentifiers = (PersistentList<String>) $value; break;
                case 4: ideHeader = (PersistentIDEFileHeader) $value; break;
                default: throw new IllegalStateException("wrong index: " + index);
            }
        } catch (final IllegalStateException e) {
            throw e;
        }
    }

    /** Internal class function. */
    @Override
    public int _ln_getFieldCount() {
        // Counts only this class's five fields; the swap helpers add the superclass count
        // separately.
        return FIELD_COUNT;
    }

    /** Internal class function. */
    public String _ln_getFieldName(int index) {
        // Reports a name for each index, in the same order as the getter and the setter.
        try {
            switch(index) {
                case    0: return "schemaInformationMap";
                case    1: return "schemaToClassesMap";
                case    2: return "aliasToModuleMetaInformationMap";
                case    3: return "roleIdentifiers";
                case    4: return "ideHeader";
                default: throw new IllegalStateException("wrong index: " + index);
            }
        } catch (final IllegalStateException e) {
            throw e;
        }
    }

    /** Internal class function. */
    @Override
    public boolean _ln_isSwappedField(int index) {
        // All five fields report false, so none of them is treated as a swapped field.
        try {
            switch(index) {
                case    0: return false;
                case    1: return false;
                case    2: return false;
                case    3: return false;
                case    4: return false;
                default: throw new IllegalStateException("wrong index: " + index);
            }
        } catch (final IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Internal class function.
     */
    private Object readFieldValue(int fieldIndex, Transaction transaction) {
        // Reads and writes go through the change manager of the given transaction, using this
        // class's own field index.
        return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex, transaction);
    }

    /**
     * Internal class function.
     */
    private void writeFieldValue(Object value, int fieldIndex, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, fieldIndex, value, transaction);
    }

    /**
     * Internal class function.
     */
    private Object readSwapField(int fieldIndex, Transaction transaction) {
        // Swap slots sit after the superclass fields: with a superclass count of 3, fieldIndex 1
        // maps to slot 4.
        return transaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    /**
     * Internal class function.
     */
    private void writeSwapField(Object value, int fieldIndex, Transaction transaction) {
        // Uses the same slot offset as readSwapField, and casts the value to Data, so a value that
        // is not Data throws ClassCastException.
        transaction.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
    }

    /** Internal class constructor. */
    public PersistentBlueprintMetaInformation(LogConstructorElement xml) {
        super(xml);
    }

    /** Internal class constructor. */
    public PersistentBlueprintMetaInformation(InstanceConstructorElement xml) {
        super(xml);
    }
}
