/*
 * Stores a module's meta information, its alias name and schema identifier, as a persistent
 * object. The package-private constructor copies both values from a ModuleMetaInformation, and the
 * package-private getters return them. The persistence layer reads and writes the two values
 * through the indexed _ln_ methods, where alias is index 0 and schema is index 1 in every switch.
 */
package com.calnolio.sarah.database.apps;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.imdb.ModuleMetaInformation;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

@Persistent
public class PersistentModuleMetaInformation extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private Name alias;
    private Identifier schema;

    // Indices of the persistent fields, in declaration order.
    private static int ALIAS_INDEX = 0;
    private static int SCHEMA_INDEX = 1;
    /**
     * This matches the literal 2 returned by _ln_getFieldCount. Adding a field means updating it
     * alongside every switch below.
     */
    private static int FIELD_COUNT = 2;

    /**
     * The two values are assigned directly from the source object, with no checks or copies made
     * here.
     */
    PersistentModuleMetaInformation(ModuleMetaInformation moduleMetaInformation) {
        this.alias = moduleMetaInformation.getAlias();
        this.schema = moduleMetaInformation.getSchema();
    }

    Identifier getSchema() {
        return schema;
    }

    Name getAlias() {
        return alias;
    }

    // Field access for the persistence layer, indexed in declaration order.
    public Object _ln_getFieldValue(int index) {
        // Any index other than 0 or 1 reaches the default case and ends in the
        // IllegalStateException below, e.g. "wrong index: 2".
        try {
            switch (index) {
                case 0:
                    return alias;
                case 1:
                    return schema;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    public void _ln_setFieldValue(int index, Object value) {
        // A value of the wrong type fails with ClassCastException at the cast, which the
        // IllegalStateException handler does not catch.
        try {
            switch (index) {
                case 0:
                    alias = (Name) value;
                    return;
                case 1:
                    schema = (Identifier) value;
                    return;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        return 2;
    }

    /**
     * The returned strings equal the declared field names, so renaming a field means changing its
     * string here.
     */
    public String _ln_getFieldName(int index) {
        try {
            switch (index) {
                case 0:
                    return "alias";
                case 1:
                    return "schema";
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Both fields report false, and any other index throws.
     */
    public boolean _ln_isSwappedField(int index) {
        try {
            switch (index) {
                case 0:
                case 1:
                    return false;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    private Object readField(int index, Transaction transaction) {
        // Plain fields use their own index with the change manager, since the offset added here is
        // 0.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
    }

    private Object readSwappedField(int index, Transaction transaction) {
        // Swap slots start after the superclass's fields, so index 1 maps to 1 plus the superclass
        // count.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Restoration delegates to DefaultPersistentObject and leaves alias and schema unset here.
     */
    public PersistentModuleMetaInformation(LogConstructorElement element) {
        super(element);
    }

    public PersistentModuleMetaInformation(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Returns the exception as is, so throw rethrow(e) propagates it unchanged.
     */
    private static IllegalStateException rethrow(IllegalStateException e) {
        return e;
    }
}
