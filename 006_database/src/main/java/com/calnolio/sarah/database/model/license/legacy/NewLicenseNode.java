/*
 * Keeps an activatable license node whose extra state is a PersistentLicenseFunctions value:
 * product line, company count, full users and read-only users. The value is stored in a persistent
 * field at absolute index 22, since indices below 22 are handled by the superclass. Most logic
 * reads and writes it through the current transaction's change manager, so a current Transaction
 * must exist. The value feeds the edit panel's map, the License8_1 file, the LicenseRevision,
 * copies and the LicenseFunctions XML child. The node also registers itself in the activatable
 * license class index on top of the superclass indexing.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.legacy.LicenseFunctions;
import com.calnolio.lisa.license.legacy.LicenseInformation;
import com.calnolio.lisa.license.legacy.LicenseVendorInformation;
import com.calnolio.lisa.license.legacy.LoadLicenseException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.license.license11.LicenseUtil;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.license.legacy.License8_1;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class NewLicenseNode extends ActivatableLicenseNode implements DefaultObjectGraphMember
{
    // ---------------------------------------------------------------------------------------------------------------------
    // Attributes/values
    // ---------------------------------------------------------------------------------------------------------------------

    private static String[] dpSectionClassNames = new String[] {"com.calnolio.adam.client.sections.license.NewLicenseDPSection"};

    // Field indices//
    private static int licenseFunctionsIndex = 0;
    private static int versionIndex = 1;

    /**
     * Raw storage touched only by _ln_getFieldValue and _ln_setFieldValue. Node logic goes through
     * getLicenseFunctionsField and setLicenseFunctionsField, so it sees the current transaction's
     * view of the value.
     */
    private PersistentLicenseFunctions licenseFunctions;

    // end//

    // ---------------------------------------------------------------------------------------------------------------------
    // Logic
    // ---------------------------------------------------------------------------------------------------------------------

    /**
     * Constructs a new instance
     */
    public NewLicenseNode()
    {
        super();
        Transaction txn = Transaction.current();
        // Requires a current transaction. The defaults are product line CALNOLIO_CO, 1 company, 1
        // full user and 0 read-only users.
        setLicenseFunctionsField(new PersistentLicenseFunctions(LicenseFunctions.ProductLine.CALNOLIO_CO, 1, 1, 0),
            licenseFunctionsIndex, txn);

    }

    /**
     * Constructs a new instance given a serialized LNElement
     * @param element
     *            the LNElement used for the instance creation
     */
    public NewLicenseNode(LNElement element)
    {
        super(element);
    }

    @Override
    public NodeID getNodeID()
    {
        return NodeIDs.NEW_LICENSE;
    }

    @Override
    @NotNull
    public Symbol getOriginSymbol()
    {
        // The icon starts from the base license symbol, and overlays are cascaded onto it in
        // order. ACTIVATION_REQUESTED from generateCodes adds DEFAULT_16, and a locked license
        // adds SMALL_DELETE_16. A locked node with a pending activation therefore gets base, then
        // DEFAULT_16, then SMALL_DELETE_16.
        Symbol symbol = Symbol.LICENSE2_16;
        if (generateCodes() == LicenseInformation.ActivationState.ACTIVATION_REQUESTED)
        {
            symbol = Symbol.createCascadingSymbol(symbol, Symbol.DEFAULT_16);
        }
        if (isLicenseLocked())
        {
            symbol = Symbol.createCascadingSymbol(symbol, Symbol.SMALL_DELETE_16);
        }
        return symbol;
    }

    @Override
    @NotNull
    public Map<String, Object> getPanelData()
    {
        Transaction txn = Transaction.current();
        // Extends the superclass map. The keys applicationType, companyBens, fullUsers and
        // readOnlyUsers must match what setPanelData and getRegisteredModulesFromPanelData read
        // back. Each count is wrapped in a FormattedNumber, and setPanelData unwraps it with
        // intValue.
        Map<String, Object> map = super.getPanelData();
        map.put("applicationType",
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getProductLine());
        map.put("companyBens", new FormattedNumber(
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getCompanyBens(),
            0, true));
        map.put("fullUsers", new FormattedNumber(
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getFullUsers(), 0,
            true));
        map.put("readOnlyUsers",
            new FormattedNumber(
                ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getReadOnlyUsers(),
                0, true));
        // The choice list depends on the caller's permission; see getAvailableProductLines.
        map.put("availableProductLines", getAvailableProductLines());
        map.put("typeNameKey", NodeMetaInfo.getNodeMetaInfo(NodeIDs.NEW_LICENSE).getTypeName());
        return map;
    }

    @Override
    public void setPanelData(Map<String, Object> map)
    {
        Transaction txn = Transaction.current();
        super.setPanelData(map);
        // The three counts must be present as FormattedNumber. A missing count key makes intValue
        // throw NullPointerException, and a value of another type throws ClassCastException.
        LicenseFunctions.ProductLine pl = (LicenseFunctions.ProductLine)map.get("applicationType");
        int companyBens = ((FormattedNumber)map.get("companyBens")).intValue();
        int fullUsers = ((FormattedNumber)map.get("fullUsers")).intValue();
        int readOnlyUsers = ((FormattedNumber)map.get("readOnlyUsers")).intValue();
        // The stored value is replaced with a new PersistentLicenseFunctions through the change
        // manager rather than edited in place.
        this.setLicenseFunctionsField(new PersistentLicenseFunctions(pl, companyBens, fullUsers, readOnlyUsers),
            licenseFunctionsIndex, txn);
    }

    @Override
    public byte[] createLicenseFile()
    {
        Transaction txn = Transaction.current();
        // Copies the serial ID, owner, expiration day and a LicenseFunctions built from the stored
        // value into a License8_1, then serializes it to bytes.
        License8_1 license = new License8_1();
        license.setSerialID(getSerialID());
        license.setLicenseOwner(getLicenseOwner());
        license.setLicenseType(getExpirationDay());
        license.setLicenseFunctions(
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).createLicenseFunctions());
        LicenseVendorInformation vendorInformation;
        // Without a license type the vendor is fixed to CALNOLIO; otherwise it comes from
        // generateDigits.
        if (getLicenseType() == null)
        {
            vendorInformation = LicenseVendorInformation.CALNOLIO;
        }
        else
        {
            vendorInformation = generateDigits();
        }
        license.setVendorInformation(vendorInformation);
        try
        {
            return license.createLicenseFileBytes();
        }
        catch (IOException e)
        {
            // An IOException from serialization becomes a user-facing error carrying the exception
            // class name and its message.
            throw new IllegalUserActionException(UITextBlock.textDE(
                "Fehler beim Erzeugen des Lizenz-Files (%1: %2)!").param("%1",
                Text.safeValueOf(e.getClass().getName())).param("%2", LNException.getMessageDataFrom(e)).build());
        }
    }

    @Override
    protected boolean skipChildToCopy(@NotNull CopyContext context)
    {
        // Answers true for every copy context, so no child of this node is taken along when it is
        // copied.
        return true;
    }

    @Override
    public LicenseRevision createLicenseRevision()
    {
        Transaction txn = Transaction.current();
        // The single timestamp now is passed in two argument positions, so both times in the
        // revision are identical.
        UTC_MS now = UTC_MS.now();
        // Modules come from the expiration day and the stored product line's registered modules,
        // evaluated as version CALNOLIO_8.
        Set<LicenseModule> modules = LicenseUtil.getLegacyLicenseModules(getExpirationDay(),
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getProductLine()
                .getRegisteredModules(), LicenseUtil.CalnoLioVersion.CALNOLIO_8);
        // Both user counts pass through convertLegacyUnlimitedAmounts, and each converted amount
        // is passed twice to the revision. The other count slots are fixed at 0.
        int readOnlyAmount = LicenseUtil.convertLegacyUnlimitedAmounts(
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getReadOnlyUsers());
        int fullAmount = LicenseUtil.convertLegacyUnlimitedAmounts(
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getFullUsers());
        // The company count, with a floor of 1 for most product lines; see getLegacyUserCount.
        int legacyUserCount = getLegacyUserCount();
        int databaseCount = LicenseUtil.getLegacyDatabaseCount(getExpirationDay(), null);
        LicenseRevision revision = new LicenseRevision(0, now, TextBlock.safeValueOf(getLicenseOwner()),
            getExpirationDay(), null, null, false,
            LicenseUtil.getLegacySwUpdatePolicy(getExpirationDay()), Text.NIL, modules, databaseCount, readOnlyAmount,
            0, fullAmount, readOnlyAmount, 0, fullAmount, legacyUserCount, 0, 0, Collections.<String> emptyList(), now,
            Name.valueOf("Legacy"));
        return revision;
    }

    @Override
    protected Set<LicenseModule> getActualRegisteredModules()
    {
        Transaction txn = Transaction.current();
        return ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getProductLine()
            .getRegisteredModules();
    }

    @Override
    protected Set<LicenseModule> getRegisteredModulesFromPanelData(Map<String, Object> properties)
    {
        // Requires an applicationType entry holding a ProductLine. A missing entry throws
        // NullPointerException, and another type throws ClassCastException.
        return ((LicenseFunctions.ProductLine)properties.get("applicationType")).getRegisteredModules();
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
    {
        return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
    }

    @Override
    protected HierarchyElement newInstance(CopyContext context)
    {
        // The default constructor needs a current transaction and stores default license
        // functions. configureNode then replaces them with this node's values.
        NewLicenseNode node = new NewLicenseNode();
        return node;
    }

    @Override
    protected void configureNode(@NotNull CopyContext context, @NotNull Node node)
    {
        Transaction txn = Transaction.current();
        NewLicenseNode newNode = (NewLicenseNode)node;
        // Copies the activatable-license settings first, then gives the copy its own
        // PersistentLicenseFunctions built from this node's four values, so the two nodes do not
        // share that object.
        configureActivatableLicenseNode(newNode);
        newNode.setLicenseFunctionsField(
            new PersistentLicenseFunctions(
                ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getProductLine(),
                ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getCompanyBens(),
                ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getFullUsers(),
                ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getReadOnlyUsers()),
            licenseFunctionsIndex, txn);
    }

    protected Symbol getDefaultSymbol()
    {
        // The same base symbol as getOriginSymbol, without its state overlays.
        return Symbol.LICENSE2_16;
    }

    @Override
    protected void addToIndex()
    {
        super.addToIndex();
        // Runs after the superclass indexing, so the node also appears in the index that
        // Licenses.read walks for activatable nodes. removeFromIndex undoes both.
        IndexManager.current().getActivatableLicenseNodeClassIndex().getOrAdd(this);
    }
    
    @Override
    protected void removeFromIndex()
    {
        super.removeFromIndex();
        IndexManager.current().getActivatableLicenseNodeClassIndex().remove(this);
    }

    private List<LicenseFunctions.ProductLine> getAvailableProductLines()
    {
        // Starts from every ProductLine constant. With the internal-modules permission the full
        // list is returned. Otherwise the four internal lines are removed, so an enum of N
        // constants yields N−4 entries.
        List<LicenseFunctions.ProductLine> result = new ArrayList<>();
        result.addAll(Arrays.asList(LicenseFunctions.ProductLine.values()));
        if (SecurityManager.current().hasPermission(SarahPermissions.LicenseCalnoLioInternalModulesPermission))
        {
            return result;
        }
        result.remove(LicenseFunctions.ProductLine.CALNOLIO_TEST_SYSTEM);
        result.remove(LicenseFunctions.ProductLine.CALNOLIO_ADAM);
        result.remove(LicenseFunctions.ProductLine.CALNOLIO_UPDATE_SERVER);
        result.remove(LicenseFunctions.ProductLine.CALNOLIO_OFFICE_CRM);
        return result;
    }

    private int getLegacyUserCount()
    {
        Transaction txn = Transaction.current();
        // For script engine and office CRM, the converted company count is returned as is. Every
        // other product line is raised to at least 1. For example, a converted count of 0 gives 0
        // for CALNOLIO_SCRIPT_ENGINE but 1 for CALNOLIO_CO.
        switch(((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getProductLine())
        {
            case CALNOLIO_SCRIPT_ENGINE:
            case CALNOLIO_OFFICE_CRM:
                return LicenseUtil.convertLegacyUnlimitedAmounts(
                    ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getCompanyBens());
            default:
                break;
        }
        return Math.max(1, LicenseUtil.convertLegacyUnlimitedAmounts(
            ((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getCompanyBens()));
    }

    @Override
    protected void doFillXMLElement(LNElement element)
    {
        Transaction txn = Transaction.current();
        // Writes the value as a child named "LicenseFunctions", the same name
        // initLicenseFunctionsByXMLElement reads.
        element.addChild(((PersistentLicenseFunctions)this.getLicenseFunctionsField(licenseFunctionsIndex, txn)).getXMLElement("LicenseFunctions"));
    }

    @Override
    protected void initLicenseFunctionsByXMLElement(LNElement element)
    {
        Transaction txn = Transaction.current();
        LNElement licenseFunctionsElement = element.getChild("LicenseFunctions");
        try
        {
            // A LoadLicenseException from parsing the child is rethrown as the unchecked
            // IllegalStateException, so a bad element aborts the load instead of leaving defaults.
            this.setLicenseFunctionsField(new PersistentLicenseFunctions(licenseFunctionsElement), licenseFunctionsIndex,
                txn);
        }
        catch (LoadLicenseException e)
        {
            throw new IllegalStateException(e);
        }
    }


    // ---------------------------------------------------------------------------------------------------------------------
    // ObjectFactory
    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public Object _ln_getFieldValue(int fieldIndex)
    {
        // Indices 0–21 go to the superclass, and 22 maps to licenseFunctions. For example, 22
        // returns the field, while 23 or higher throws. The same split is used by the setter, the
        // name lookup and the swap check below.
        if (fieldIndex < 22)
        {
            return super._ln_getFieldValue(fieldIndex);
        }
        switch (fieldIndex - 22)
        {
            case 0:
                return this.licenseFunctions;
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }

    @Override
    public void _ln_setFieldValue(int fieldIndex, Object value)
    {
        if (fieldIndex < 22)
        {
            super._ln_setFieldValue(fieldIndex, value);
            return;
        }
        switch (fieldIndex - 22)
        {
            case 0:
                this.licenseFunctions = (PersistentLicenseFunctions)value;
                return;
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }

    @Override
    public int _ln_getFieldCount()
    {
        // 23 is the 22 indices handled by the superclass plus the single licenseFunctions field.
        return 23;
    }

    @Override
    public String _ln_getFieldName(int fieldIndex)
    {
        if (fieldIndex < 22)
        {
            return super._ln_getFieldName(fieldIndex);
        }
        switch (fieldIndex - 22)
        {
            case 0:
                return "licenseFunctions";
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }

    @Override
    public boolean _ln_isSwappedField(int fieldIndex)
    {
        if (fieldIndex < 22)
        {
            return super._ln_isSwappedField(fieldIndex);
        }
        switch (fieldIndex - 22)
        {
            case 0:
                // licenseFunctions is held in memory, not swapped out.
                return false;
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }

    private Object getLicenseFunctionsField(int index, Transaction txn)
    {
        // Adds 22 to the local index, so licenseFunctionsIndex 0 addresses absolute field 22,
        // which is the one the _ln_ methods above map to licenseFunctions.
        return this._ln_getChangeManager(txn).getFieldValue(this, index + 22, txn);
    }

    private void setLicenseFunctionsField(Object value, int index, Transaction txn)
    {
        this._ln_getChangeManager(txn).setFieldValue(this, index + 22, value, txn);
    }

    private Object getSwapData(int fieldIndex, Transaction txn)
    {
        // Swap slots are addressed by an offset from the superclass's field count rather than from
        // the fixed 22.
        return (Object)txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    private void setSwapData(Object swapData, int fieldIndex, Transaction txn)
    {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data)swapData);
    }


    // ---------------------------------------------------------------------------------------------------------------------
    // Constructors needed for object persistence
    // ---------------------------------------------------------------------------------------------------------------------

    /**
     * Constructs an instance from the given LogConstructorElement.
     * @param element
     *            a LogConstructorElement
     */
    public NewLicenseNode(LogConstructorElement element)
    {
        // Used by the persistence layer to rebuild the node from a log entry; all restoring is
        // done by the superclass constructor.
        super(element);
    }

    /**
     * Constructs an instance from the given InstanceConstructorElement.
     * @param element
     *            an InstanceConstructorElement
     */
    public NewLicenseNode(InstanceConstructorElement element)
    {
        // Used by the persistence layer to rebuild the node from a snapshot instance; all
        // restoring is done by the superclass constructor.
        super(element);
    }
}
