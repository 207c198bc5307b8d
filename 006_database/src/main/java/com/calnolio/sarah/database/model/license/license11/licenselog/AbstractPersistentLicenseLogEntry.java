/*
 * Persisted license log entries share this base, which holds the time an event occurred, writes it
 * to XML, reads it back and exposes it as field index 0 of the persistent field table.
 * getXMLElement builds the element in a fixed order: the entry type writes its type attribute, the
 * occurredAt attribute is added, and then the subclass adds its own data through fillXMLElement.
 * The LNElement constructor is the reverse of that step for the timestamp. Subclasses number their
 * own fields after index 0 and pass lower indexes up to this class.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.base_encode.DecodingException;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPersistentLicenseLogEntry extends DefaultPersistentObject implements PersistentLicenseLogEntry, DefaultObjectGraphMember {

    @NotNull
    private UTC_MS occurredAt;

    AbstractPersistentLicenseLogEntry(@NotNull UTC_MS occurredAt) {
        this.occurredAt = occurredAt;
    }

    AbstractPersistentLicenseLogEntry(@NotNull LNElement element) {
        try {
            // Reads the attribute that getXMLElement writes under the same name. A
            // DecodingException is rethrown as an unchecked IllegalStateException, so a corrupt
            // timestamp stops loading instead of leaving the field null.
            this.occurredAt = UTC_MS.TYPE.decode(XMLUtil.getString(element, "occurredAt"));
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    @Override
    public UTC_MS getOccurredAt() {
        return occurredAt;
    }

    @NotNull
    @Override
    public final LNElement getXMLElement(String tagName) {
        LNElement element = new LNElement(tagName);

        LicenseLogEntryType logEntryType = getLicenseLogEntryType();
        logEntryType.writeLogEntryTypeAttribute(element);
        element.setAttribute("occurredAt", XMLUtil.toString(this.occurredAt.encode()));

        // Runs after the common attributes are set, so the subclass sees an element that already
        // has the type and occurredAt.
        this.fillXMLElement(element);

        return element;
    }

    /**
     * Subclasses add their own attributes or children here, and entries with no extra data leave
     * it empty.
     */
    protected abstract void fillXMLElement(@NotNull LNElement element);

    public String _ln_getFieldName( int _ln_index ) {
        // Only index 0 exists at this level. Subclasses resolve their higher indexes before
        // delegating here, so any other index that reaches this point throws.
        switch( _ln_index ) {
            case 0: return "occurredAt";
                default: throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    public boolean _ln_isSwappedField( int _ln_index ) {
        switch( _ln_index ) {
            // Returns false, so occurredAt is held as an object field and is not read through the
            // transaction's swap data.
            case 0: return false || false;
                default: throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    private static int zeroIndex=0, oneIndex=1;
    public Object _ln_getFieldValue( final int _ln_index ) {
        switch( _ln_index ) {
            case 0: return occurredAt;
                default: throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    public void _ln_setFieldValue( final int _ln_index, final Object _ln_value ) {
        switch( _ln_index ) {
            // A value that is not a UTC_MS fails the cast with ClassCastException.
            case 0: occurredAt = (UTC_MS) _ln_value; return;
                default: throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    private Object readField( final int _ln_relIndex, final Transaction _ln_txn ) {
        // The offset is 0 because this class's fields start at the first absolute index.
        return (Object)_ln_getChangeManager( _ln_txn ).getFieldValue( this, _ln_relIndex + 0, _ln_txn );
    }
    private void writeField( final Object _ln_value, final int _ln_relIndex, final Transaction _ln_txn ) {
        _ln_getChangeManager( _ln_txn ).setFieldValue( this, _ln_relIndex + 0, _ln_value, _ln_txn );
    }
    private Object readSwapField( final int _ln_relIndex, final Transaction _ln_txn ) {
        // Swap data indexes are placed after the superclass's field count.
        return (Object)_ln_txn.readSwapData( this, _ln_relIndex + super._ln_getFieldCount() );
    }
    private void writeSwapField( final Object _ln_value, final int _ln_relIndex, final Transaction _ln_txn ) {
        _ln_txn.writeSwapData( this, _ln_relIndex + super._ln_getFieldCount(), (Data)_ln_value );
    }
    @Override
    public int _ln_getFieldCount() {
        // This count must match the cases above, and subclasses add their own counts to it.
        return 1;
    }
    public AbstractPersistentLicenseLogEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public AbstractPersistentLicenseLogEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    private static IllegalStateException passThrough( IllegalStateException e ) { return e; }
}
