/*
 * Holds one activation of a license for a computer and installation: a revision number, the two
 * identifiers, OS and software descriptions, an update id and an expiry instant. Instances come
 * from three sources. The package-private value constructor is used by LicenseLogFactory with
 * revision -1 or a given revision and NIL update id and expiry. The XML constructor reads the
 * attributes that getXMLElement writes. The LogConstructorElement and InstanceConstructorElement
 * constructors serve the persistence layer, which then reads and writes fields by position through
 * the _ln_ methods. withSoftwareInfo and copy build new instances instead of changing this one.
 */
package com.calnolio.sarah.database.model.license.license11;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;
import ln.base_encode.DecodingException;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Data related to a specific customer and computer, and its relation to the license.
 */
@Persistent
public class ActivationInfo extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private int revisionNumber;
    private Text computerId;
    private Text installationId;
    private Text osInfo;
    private Text softwareManagerInfo;
    private Text softwareRelease;
    private Text updateId;
    private UTC_MS validUntil;

    /**
     * Parameter order is osInfo, softwareManagerInfo, softwareRelease, updateId, validUntil; the
     * Text arguments share one type, so a swapped argument still compiles and silently stores the
     * wrong value.
     */
    ActivationInfo(int revisionNumber, @NotNull Text computerId, @NotNull Text installationId,
                   @NotNull Text osInfo, @NotNull Text softwareManagerInfo, @NotNull Text softwareRelease,
                   @NotNull Text updateId, @NotNull UTC_MS validUntil) {

        this.revisionNumber = revisionNumber;
        this.computerId = computerId;
        this.installationId = installationId;
        this.osInfo = osInfo;
        this.softwareManagerInfo = softwareManagerInfo;
        this.softwareRelease = softwareRelease;
        this.validUntil = validUntil;
        this.updateId = updateId;
    }

    /**
     * Reads every attribute under the same name getXMLElement writes it with. Any
     * DecodingException is rethrown as IllegalStateException, so a malformed element fails
     * construction instead of yielding a partly filled object.
     */
    public ActivationInfo(@NotNull LNElement el) {
        try {
            this.revisionNumber = XMLUtil.getInteger(el, "revisionNumber");
            this.computerId = (Text) Text.TYPE.decode(XMLUtil.getString(el, "computerId"));
            this.installationId = (Text) Text.TYPE.decode(XMLUtil.getString(el, "installationId"));
            this.osInfo = (Text) Text.TYPE.decode(XMLUtil.getString(el, "osInfo"));
            this.softwareManagerInfo = (Text) Text.TYPE.decode(XMLUtil.getString(el, "softwareManagerInfo"));
            this.softwareRelease = (Text) Text.TYPE.decode(XMLUtil.getString(el, "softwareRelease"));
            this.updateId = (Text) Text.TYPE.decode(XMLUtil.getString(el, "updateId"));
            this.validUntil = (UTC_MS) UTC_MS.TYPE.decode(XMLUtil.getString(el, "validUntil"));
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both values must be equal. For example, a stored revision 3 against an argument 4 returns
     * false before validUntil is compared.
     */
    public boolean matches(int revisionNumber, @NotNull UTC_MS validUntil) {
        if (this.revisionNumber != revisionNumber) {
            return false;
        }
        if (!this.validUntil.equals(validUntil)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the machine identity only; revision and expiry are ignored here.
     */
    public boolean matches(@NotNull Text computerId, @NotNull Text installationId) {
        if (!this.computerId.equals(computerId)) {
            return false;
        }
        if (!this.installationId.equals(installationId)) {
            return false;
        }
        return true;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    @NotNull
    public Text getComputerId() {
        return computerId;
    }

    @NotNull
    public Text getInstallationId() {
        return installationId;
    }

    @NotNull
    public Text getUpdateId() {
        return updateId;
    }

    @NotNull
    public Text getOsInfo() {
        return osInfo;
    }

    @NotNull
    public Text getSoftwareManagerInfo() {
        return softwareManagerInfo;
    }

    @NotNull
    public Text getSoftwareRelease() {
        return softwareRelease;
    }

    /**
     * Takes release, manager, OS and update id in a different order than the constructor and
     * reorders them on the call. Revision, both identifiers and validUntil carry over unchanged.
     */
    @NotNull
    ActivationInfo withSoftwareInfo(@NotNull Text softwareRelease, @NotNull Text softwareManagerInfo,
                                    @NotNull Text osInfo, @NotNull Text updateId) {
        return new ActivationInfo(this.revisionNumber, this.computerId, this.installationId,
                osInfo, softwareManagerInfo, softwareRelease, updateId, this.validUntil);
    }

    /**
     * Each value is passed through encode() and then XMLUtil.toString, mirroring the decode calls
     * in the LNElement constructor. The caller chooses the tag, but the attribute names must stay
     * as they are for parsing to work.
     */
    @NotNull
    public LNElement getXMLElement(String tag) {
        LNElement el = new LNElement(tag);
        el.setAttribute("revisionNumber", XMLUtil.toString(revisionNumber));
        el.setAttribute("computerId", XMLUtil.toString(computerId.encode()));
        el.setAttribute("installationId", XMLUtil.toString(installationId.encode()));
        el.setAttribute("osInfo", XMLUtil.toString(osInfo.encode()));
        el.setAttribute("softwareManagerInfo", XMLUtil.toString(softwareManagerInfo.encode()));
        el.setAttribute("softwareRelease", XMLUtil.toString(softwareRelease.encode()));
        el.setAttribute("updateId", XMLUtil.toString(updateId.encode()));
        el.setAttribute("validUntil", XMLUtil.toString(validUntil.encode()));
        return el;
    }

    /**
     * The new instance holds the same field references as this one.
     */
    @NotNull
    public ActivationInfo copy() {
        return new ActivationInfo(revisionNumber, computerId, installationId, osInfo, softwareManagerInfo,
                softwareRelease, updateId, validUntil);
    }

    /**
     * Positions 0 to 7 must stay aligned with _ln_setFieldValue, _ln_getFieldName,
     * _ln_isSwappedField and the fieldIndex constants; any other index throws.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0: /*revisionNumber*/
                return this.revisionNumber;
            case 1: /*computerId*/
                return this.computerId;
            case 2: /*installationId*/
                return this.installationId;
            case 3: /*osInfo*/
                return this.osInfo;
            case 4: /*softwareManagerInfo*/
                return this.softwareManagerInfo;
            case 5: /*softwareRelease*/
                return this.softwareRelease;
            case 6: /*updateId*/
                return this.updateId;
            case 7: /*validUntil*/
                return this.validUntil;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0: /*revisionNumber*/
                // Unboxes the value, so passing null here throws NullPointerException.
                this.revisionNumber = (Integer) value;
                return;
            case 1: /*computerId*/
                this.computerId = (Text) value;
                return;
            case 2: /*installationId*/
                this.installationId = (Text) value;
                return;
            case 3: /*osInfo*/
                this.osInfo = (Text) value;
                return;
            case 4: /*softwareManagerInfo*/
                this.softwareManagerInfo = (Text) value;
                return;
            case 5: /*softwareRelease*/
                this.softwareRelease = (Text) value;
                return;
            case 6: /*updateId*/
                this.updateId = (Text) value;
                return;
            case 7: /*validUntil*/
                this.validUntil = (UTC_MS) value;
                return;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Returns fieldIndexLimit, which is 8, one past the highest field position.
     */
    @Override
    public int _ln_getFieldCount() {
        return fieldIndexLimit;
    }

    public String _ln_getFieldName(int i) {
        switch (i) {
            case 0:
                return "revisionNumber";
            case 1:
                return "computerId";
            case 2:
                return "installationId";
            case 3:
                return "osInfo";
            case 4:
                return "softwareManagerInfo";
            case 5:
                return "softwareRelease";
            case 6:
                return "updateId";
            case 7:
                return "validUntil";
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    /**
     * Every one of the eight fields reports false, so none is stored as swap data.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0: /*revisionNumber*/
                return false;
            case 1: /*computerId*/
                return false;
            case 2: /*installationId*/
                return false;
            case 3: /*osInfo*/
                return false;
            case 4: /*softwareManagerInfo*/
                return false;
            case 5: /*softwareRelease*/
                return false;
            case 6: /*updateId*/
                return false;
            case 7: /*validUntil*/
                return false;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Field positions are used unshifted (offset 0) when going through the transaction's change
     * manager.
     */
    private Object readFieldValue(int index, Transaction txn) {
        return this._ln_getChangeManager(txn).getFieldValue(this, (index + 0), txn);
    }

    private void writeFieldValue(Object value, int index, Transaction txn) {
        this._ln_getChangeManager(txn).setFieldValue(this, (index + 0), value, txn);
    }

    /**
     * Swap slots are numbered after the superclass's field count. For example, with a superclass
     * count of n, index 3 maps to slot n+3.
     */
    private Object readSwappedField(int index, Transaction txn) {
        return txn.readSwapData(this, (index + super._ln_getFieldCount()));
    }

    private void writeSwappedField(Object value, int index, Transaction txn) {
        txn.writeSwapData(this, (index + super._ln_getFieldCount()), (Data) value);
    }

    /**
     * Delegates entirely to the superclass; no field of this class is set here.
     */
    public ActivationInfo(LogConstructorElement ctorEl) {
        super(ctorEl);
    }

    public ActivationInfo(InstanceConstructorElement instCtorEl) {
        super(instCtorEl);
    }

    /**
     * These values equal the case labels in the _ln_ switches and must change together with them.
     */
    private static int fieldIndexRevisionNumber = 0;
    private static int fieldIndexComputerId = 1;
    private static int fieldIndexInstallationId = 2;
    private static int fieldIndexOsInfo = 3;
    private static int fieldIndexSoftwareManagerInfo = 4;
    private static int fieldIndexSoftwareRelease = 5;
    private static int fieldIndexUpdateId = 6;
    private static int fieldIndexValidUntil = 7;
    private static int fieldIndexLimit = 8;

}
