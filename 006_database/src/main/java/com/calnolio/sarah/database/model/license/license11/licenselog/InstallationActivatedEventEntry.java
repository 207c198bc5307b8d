/*
 * This log entry records that an installation was activated, and stores an ActivationInfo next to
 * the base timestamp. The info is written as a nested "ActivationInfo" child element and read back
 * from that child, which must be present. It adds field index 1 to the persistent field table
 * after the base's occurredAt. buildLicenseLogEntry flattens the info into a shared
 * InstallationActivatedEntry: revision number, computer and installation IDs, OS info, software
 * manager info and software release.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.database.model.license.license11.ActivationInfo;
import com.calnolio.sarah.shared.license.log.InstallationActivatedEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InstallationActivatedEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    @NotNull private ActivationInfo activationInfo;

    public InstallationActivatedEventEntry(@NotNull UTC_MS occurredAt, @NotNull ActivationInfo activationInfo) {
        super(occurredAt);

        // Keeps the result of copy() rather than the instance the caller passed in.
        this.activationInfo = activationInfo.copy();
    }

    InstallationActivatedEventEntry(@NotNull LNElement element) {
        super(element);

        // The child's tag name must match the one that fillXMLElement uses.
        LNElement child = element.getChild("ActivationInfo");

        if (child != null) {
            this.activationInfo = new ActivationInfo(child);

        } else {
            // An element without the child cannot be restored, so loading fails here instead of
            // leaving activationInfo null.
            throw new IllegalStateException("The activation information is required but missing.");
        }
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement element) {
        // ActivationInfo builds its own element, so it is nested as a child rather than flattened
        // into attributes.
        element.addChild(activationInfo.getXMLElement("ActivationInfo"));
    }


    @NotNull
    @Override
    public LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.INSTALLATION_ACTIVATED;
    }

    @NotNull
    @Override
    public LicenseLogEntry buildLicenseLogEntry() {
        // Each value is read from the stored ActivationInfo at the moment the entry is built.
        return new InstallationActivatedEntry(
                getOccurredAt(),
                activationInfo.getRevisionNumber(),
                activationInfo.getComputerId(),
                activationInfo.getInstallationId(),
                activationInfo.getOsInfo(),
                activationInfo.getSoftwareManagerInfo(),
                activationInfo.getSoftwareRelease()
        );
    }

    @Override
    public String _ln_getFieldName( int _ln_index ) {
        // Index 1 is activationInfo. Every other index is resolved by the base.
        switch( _ln_index ) {
            case 1 : return "activationInfo";
            default : return super._ln_getFieldName( _ln_index );
        }
    }
    @Override
    public boolean _ln_isSwappedField( int _ln_index ) {
        switch( _ln_index ) {
            case 1 : return false || false;
            default : return super._ln_isSwappedField( _ln_index );
        }
    }
    private static int zeroIndex=0, oneIndex=1;
    @Override
    public Object _ln_getFieldValue( final int _ln_index ) {
        // Index 0 (occurredAt) goes to the base, and index 1 returns activationInfo.
        if( _ln_index < 1 + zeroIndex )
            return super._ln_getFieldValue( _ln_index );
        switch( _ln_index ) {
            case 1 : return activationInfo;
            default : throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    @Override
    public void _ln_setFieldValue( final int _ln_index, final Object _ln_value ) {
        if( _ln_index < 1 + zeroIndex )
            {super._ln_setFieldValue( _ln_index, _ln_value ); return;}
        switch( _ln_index ) {
            // A value that is not an ActivationInfo fails the cast with ClassCastException.
            case 1 : activationInfo = (ActivationInfo) _ln_value; return;
            default : throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }
    private Object readField( final int _ln_relIndex, final Transaction _ln_txn ) {
        // A relative index of 0 maps to absolute index 1, after the base's field.
        return (Object)_ln_getChangeManager( _ln_txn ).getFieldValue( this, _ln_relIndex + 1, _ln_txn );
    }
    private void writeField( final Object _ln_value, final int _ln_relIndex, final Transaction _ln_txn ) {
        _ln_getChangeManager( _ln_txn ).setFieldValue( this, _ln_relIndex + 1, _ln_value, _ln_txn );
    }
    private Object readSwapField( final int _ln_relIndex, final Transaction _ln_txn ) {
        return (Object)_ln_txn.readSwapData( this, _ln_relIndex + super._ln_getFieldCount() );
    }
    private void writeSwapField( final Object _ln_value, final int _ln_relIndex, final Transaction _ln_txn ) {
        _ln_txn.writeSwapData( this, _ln_relIndex + super._ln_getFieldCount(), (Data)_ln_value );
    }
    @Override
    public int _ln_getFieldCount() {
        // The base's 1 plus 1 gives 2, which covers indexes 0 and 1.
        return super._ln_getFieldCount() + 1;
    }
    public InstallationActivatedEventEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public InstallationActivatedEventEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    private static IllegalStateException passThrough( IllegalStateException e ) { return e; }
}
