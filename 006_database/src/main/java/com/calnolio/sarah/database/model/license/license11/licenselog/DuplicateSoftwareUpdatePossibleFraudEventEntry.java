/*
 * This log entry records a possible fraud where a software update was seen twice. Besides the base
 * timestamp it stores the computer ID and installation ID as Text. Both IDs are written as XML
 * attributes by fillXMLElement and decoded back by the LNElement constructor. They take indexes 1
 * and 2 of the persistent field table, after the base's occurredAt at 0, so index lookups are
 * checked here first and lower indexes are passed up. buildLicenseLogEntry copies the timestamp
 * and both IDs into a shared DuplicateSoftwareUpdatePossibleFraudEntry.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.DuplicateSoftwareUpdatePossibleFraudEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;
import ln.base_encode.DecodingException;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DuplicateSoftwareUpdatePossibleFraudEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    @NotNull private Text computerId;
    @NotNull private Text installationId;

    public DuplicateSoftwareUpdatePossibleFraudEventEntry(@NotNull UTC_MS occurredAt, @NotNull Text computerId, @NotNull Text installationId) {
        super(occurredAt);
        this.computerId = computerId;
        this.installationId = installationId;
    }

    DuplicateSoftwareUpdatePossibleFraudEventEntry(@NotNull LNElement element) {
        // The base constructor decodes occurredAt first. After that, a decoding failure in either
        // ID attribute becomes an IllegalStateException.
        super(element);

        try {
            this.computerId = Text.TYPE.decode(XMLUtil.getString(element, "computerId"));
            this.installationId = Text.TYPE.decode(XMLUtil.getString(element, "installationId"));
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement element) {
        // These attribute names must match the names read by the LNElement constructor, or a saved
        // entry cannot be loaded.
        element.setAttribute("computerId", this.computerId.encode());
        element.setAttribute("installationId", this.installationId.encode());
    }

    @NotNull
    @Override
    public LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.DUPLICATE_SOFTWARE_UPDATE_POSSIBLE_FRAUD;
    }

    @NotNull
    @Override
    public LicenseLogEntry buildLicenseLogEntry() {
        return new DuplicateSoftwareUpdatePossibleFraudEntry(getOccurredAt(), this.computerId, this.installationId);
    }

    @Override
    public String _ln_getFieldName( int _ln_index ) {
        // Indexes 1 and 2 belong to this class. Any other index goes to the base, which accepts
        // only 0 and throws for the rest.
        switch( _ln_index ) {
            case 1 : return "computerId";
            case 2 : return "installationId";
            default : return super._ln_getFieldName( _ln_index );
        }
    }
    @Override
    public boolean _ln_isSwappedField( int _ln_index ) {
        switch( _ln_index ) {
            case 1 : return false || false;
            case 2 : return false || false;
            default : return super._ln_isSwappedField( _ln_index );
        }
    }
    private static int zeroIndex=0, oneIndex=1, twoIndex=2;
    @Override
    public Object _ln_getFieldValue( final int _ln_index ) {
        // With zeroIndex at 0 the test is index < 1, so index 0 (occurredAt) is served by the
        // base. For example, index 2 skips the base and returns installationId.
        if( _ln_index < 1 + zeroIndex )
            return super._ln_getFieldValue( _ln_index );
        switch( _ln_index ) {
            case 1 : return computerId;
            case 2 : return installationId;
            default : throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    @Override
    public void _ln_setFieldValue( final int _ln_index, final Object _ln_value ) {
        // Writes are split the same way. Values for indexes 1 and 2 must be Text, or the cast
        // throws ClassCastException.
        if( _ln_index < 1 + zeroIndex )
            {super._ln_setFieldValue( _ln_index, _ln_value ); return;}
        switch( _ln_index ) {
            case 1 : computerId = (Text) _ln_value; return;
            case 2 : installationId = (Text) _ln_value; return;
            default : throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    private Object readField( final int _ln_relIndex, final Transaction _ln_txn ) {
        // A relative index of 0 maps to absolute index 1, the first field after the base's single
        // field.
        return (Object)_ln_getChangeManager( _ln_txn ).getFieldValue( this, _ln_relIndex + 1, _ln_txn );
    }
    private void writeField( final Object _ln_value, final int _ln_relIndex, final Transaction _ln_txn ) {
        _ln_getChangeManager( _ln_txn ).setFieldValue( this, _ln_relIndex + 1, _ln_value, _ln_txn );
    }
    private Object readSwapField( final int _ln_relIndex, final Transaction _ln_txn ) {
        // Swap data indexes start after the base's field count of 1.
        return (Object)_ln_txn.readSwapData( this, _ln_relIndex + super._ln_getFieldCount() );
    }
    private void writeSwapField( final Object _ln_value, final int _ln_relIndex, final Transaction _ln_txn ) {
        _ln_txn.writeSwapData( this, _ln_relIndex + super._ln_getFieldCount(), (Data)_ln_value );
    }
    @Override
    public int _ln_getFieldCount() {
        // The base's 1 plus 2 here gives 3, which covers indexes 0 to 2.
        return super._ln_getFieldCount() + 2;
    }
    public DuplicateSoftwareUpdatePossibleFraudEventEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public DuplicateSoftwareUpdatePossibleFraudEventEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    private static IllegalStateException passThrough( IllegalStateException e ) { return e; }
}
