/*
 * Persistent model for the fiscal-year ("Wirtschaftsjahre") folder. It owns an ordered list of
 * deviant-year configurations and a description media document. Both are held in two persistent
 * slots that are read and written through the transaction's change manager, never through the Java
 * fields directly. Adding, removing and reordering configurations go through private helpers that
 * mutate the list and schedule model insert, remove or edit events. The same list feeds panel
 * data, search children, XML import/export and periodicity validation, and each of these reads it
 * in the current transaction.
 */
package com.calnolio.sarah.database.model.time;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.search.SearchElementStructureManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.model.Sortable;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.lisa.time.Periodicity;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.MonthOfYear;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class PersistentPeriodModel extends DefaultIdentifiable implements Sortable<PersistentDeviantYearConfig>, Navigatable, Searchable, SearchElement, MediaDocumentProvider, PanelDataCapable, PanelDataProvider, DefaultObjectGraphMember {

    private static String versionID = "1.0";

    /**
     * Shared by every instance; returned as is by getWriteAccessPermissions.
     */
    private static Set<Permission> writeAccessPermissions = Set.of(SarahPermissions.PeriodicityPermissions.ModifyPeriodicities);

    /**
     * Backing field for persistent slot 0; it is set only via _ln_setFieldValue, and the class's
     * own code reads the list through readField instead.
     */
    private PersistentList<PersistentDeviantYearConfig> deviantYearConfigs;

    /**
     * The media document describing this element.
     */
    private PersistentMediaDocument descriptionMediaDocument;

    /**
     * Slot indices are relative to this class; readField and writeField add 3 to skip the
     * superclass's fields, so slot 0 is absolute index 3 and slot 1 is index 4.
     */
    private static int DEVIANT_YEAR_CONFIG_LIST_INDEX = 0;
    private static int DESCRIPTION_DOCUMENT_INDEX = 1;
    // number of persistent fields declared by this class
    private static int OWN_FIELD_COUNT = 2;


    /**
     * Creates a new model with an empty configuration list in the current transaction; the
     * description slot is not written here.
     */
    public PersistentPeriodModel(long objectID) {
        super(objectID, (NameData) Name.valueOf("PersistentPeriodModel"));
        writeField(new PersistentArrayList<>(), DEVIANT_YEAR_CONFIG_LIST_INDEX, Transaction.current());
    }



    /**
     * Builds the key/value map a folder panel renders; the children report is built from the live
     * configuration list in list order.
     */
    @Override
    public @NotNull Map<String, Object> getPanelData() {
        Transaction tx = Transaction.current();
        Map<String, Object> data = new HashMap<>();
        data.put("key_type", UIText.DE("Ordner"));
        data.put("name", UIName.DE("Wirtschaftsjahre").translateToName());
        data.put("symbol", Symbol.FOLDER_BLUE_16);
        data.put("rowFormatID", Resources.FORMAT_FOLDER_1_BLUE);
        data.put("oid", getObjectID());
        data.put("descriptionMediaDocument", getMediaDocument());
        data.put("isFolderGeneralPropertiesEditable", false);
        data.put("attributableDimensionType", "");
        data.put("folderChildrenReport", AbstractFolder.createFolderElementsReport(((PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).iterator()));
        data.put("folderElementHelpID", null);

        return data;
    }

    /**
     * Only the "descriptionMediaDocument" entry is used; any other keys in the map are ignored.
     */
    public void setPanelData(Map<String, Object> data) {
        updateDescriptionMediaDocument((MediaDocument) data.get("descriptionMediaDocument"));
    }

    /**
     * Tree node for this model, shown with the root-folder symbol and the blue folder row format.
     */
    @Override
    public FolderTreeDataNode createIdentifiableView() {
        FolderTreeDataNode model = new FolderTreeDataNode(getObjectID(),
                (NameData) UIName.DE("Year-To-Date"),
                this.getClass().getName(),
                false,
                IdentifiableUtil.getURIPath(this));
        model.setSymbol(Symbol.FOLDER_ROOT_16);
        model.setRowFormatID(Resources.FORMAT_FOLDER_1_BLUE);
        return model;
    }

    /**
     * Returns an unmodifiable list containing the deviant year configurations.
     *
     * @return An unmodifiable list.
     */
    public List<PersistentDeviantYearConfig> getDeviantYearConfigList() {
        // The wrapper is created on each call from the list read in the current transaction.
        Transaction tx = Transaction.current();
        return CollectionUtil.unmodifiableList((PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx));
    }

    /**
     * If there is a period configuration with the same start month, the period is returned.
     * Otherwise, a new periodicity is returned for the first configuration in the list. This
     * periodicity has the same first month, but is modified so that all generated periods are
     * (more or less) year periods.
     *
     * @param periodicity The periodicity to validate.
     * @return The given periodicity iff there exists a matching configuration.
     * Another justified periodicity is returned otherwise.
     */
    public Periodicity validate(Periodicity periodicity) {
        // Matching is by first month of the calendar year only.
        Transaction tx = Transaction.current();
        int firstMonthOfCalenderYear = periodicity.getDeviantYear().getFirstMonthOfCalenderYear();
        for (PersistentDeviantYearConfig deviantYearConfig : (PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)) {
            // Example: a periodicity starting in month 4 with configs starting in months 1 and 4
            // matches the second config and is returned unchanged.
            if (firstMonthOfCalenderYear == deviantYearConfig.getFirstMonthOfCalendarYear()) {
                return periodicity;
            }
        }
        // With configs for months 1 and 7 and an input starting in month 4, no match is found, so
        // the month periodicity of the deviant year for month 1 (the first list entry) is
        // returned. This relies on the list holding at least one entry, which
        // deleteDeviantYearConfig enforces.
        return DeviantYear.getDeviantYear(((PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).get(0).getFirstMonthOfCalendarYear()).getMonthPeriodicity();
    }

    //------------------------------------------------------------------------
    // Implements Sortable<PersistentDeviantYearConfig>
    //------------------------------------------------------------------------

    public void setSortAlphabetically(boolean sortAlphabetically) {
        throw new UnsupportedOperationException();
    }

    public boolean isSortAlphabetically() {
        return false;
    }

    /**
     * Reorders the list to match sortedConfigs and returns false when the order is already the
     * same. The new list must contain the same members as the current one, or an
     * IllegalArgumentException is thrown before anything is changed.
     */
    public boolean sort(List<PersistentDeviantYearConfig> sortedConfigs) {
        if (sortedConfigs.equals(this.getSortableChildren())) {
            return false;
        }
        Set<PersistentDeviantYearConfig> configs = new HashSet<>(this.getSortableChildren());
        if (!new HashSet<>(sortedConfigs).equals(configs)) {
            throw new IllegalArgumentException("Differing Members!");
        }
        // Every config is removed first, so the duplicate-month check in addDeviantYearConfig sees
        // an empty list. Each removal and re-add schedules its own model event.
        for (PersistentDeviantYearConfig config : configs) {
            removeDeviantYearConfig(config);
        }
        // Re-adding in the given order appends each entry, so [A, B] sorted to [B, A] ends with B
        // at index 0 and A at index 1.
        for (PersistentDeviantYearConfig config : sortedConfigs) {
            addDeviantYearConfig(config);
        }
        return true;
    }

    public List<PersistentDeviantYearConfig> getSortableChildren() {
        return getDeviantYearConfigList();
    }

    /**
     *
     * @param xmlFileReader The xml file reader.
     */
    public void importXML(XMLFileReader xmlFileReader) {
        // Appends every "DeviantYear" child to the existing list, then overwrites the description
        // slot. Configs added here skip the duplicate-month check and the insert events that
        // addDeviantYearConfig applies.
        Transaction tx = Transaction.current();
        // Only files written with the same versionID are accepted; any other version throws
        // IllegalArgumentException before anything is read.
        if (xmlFileReader.getVersionID().equals(versionID)) {
            LNElement rootElement = xmlFileReader.getRootElement();
            for (LNElement deviantYearConfigElement : (List<LNElement>) (List) rootElement.getChildren("DeviantYear")){
                ((PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).add(new PersistentDeviantYearConfig(deviantYearConfigElement));
            }
            writeField(PersistentMediaDocument.fromXMLElement(rootElement, "description", null, this.getObjectID()),
                    DESCRIPTION_DOCUMENT_INDEX, tx);
        } else {
            throw new IllegalArgumentException("unknown Version: " + versionID);
        }
    }

    /**
     * Creates a navigation point for this element.
     *
     * @return The navigation point.
     * @throws NavigationException If no navigation point can be creates. This for example could be the case
     * when the corresponding permission is not satisfied.
     */
    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // checkPermission raises NavigationException when the show-periodicities permission is not
        // satisfied.
        return new ObjectIDNavigationPoint("deviantYearSection_", getNameData(),
                getObjectID()).checkPermission(SarahPermissions.PeriodicityPermissions.ShowPeriodicitiesPermission);
    }

    /**
     * Exports this manager to the given XML file writer,
     * @param xmlFileWriter The xml file writer
     */
    public void exportXML(XMLFileWriter xmlFileWriter) {
        // Writes the version first, then one "DeviantYear" child per config in list order, then
        // the description. importXML reads this same layout.
        Transaction tx = Transaction.current();
        xmlFileWriter.setVersionID(versionID);
        LNElement rootElement = xmlFileWriter.getRootElement();
        for (PersistentDeviantYearConfig deviantYearConfig : (PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)) {
            rootElement.addChild(deviantYearConfig.getXMLElement("DeviantYear"));
        }
        PersistentMediaDocument.fillXMLElement(rootElement, (PersistentMediaDocument) readField(DESCRIPTION_DOCUMENT_INDEX, tx), "description");
    }

    @Override
    public MediaDocument getMediaDocument() {
        Transaction tx = Transaction.current();
        return PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) readField(DESCRIPTION_DOCUMENT_INDEX, tx));
    }

    public Identifiable search(SearchContext searchContext) {
        // This model is the structure root with no extra elements. Because match always returns
        // false, a hit can only come from the configurations returned by getChildren.
        return (Identifiable) SearchUtil.search(searchContext, new SearchElementStructureManager(this, new SearchElement[0]));
    }

    @Override
    public boolean match(@NotNull SearchContext context) {
        return false;
    }

    @Override
    public SearchElement getParent() {
        return null;
    }

    @Override
    @NotNull
    public List<? extends SearchElement> getChildren() {
        Transaction tx = Transaction.current();
        // Returns the live persistent list, not an unmodifiable view.
        return (PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx);
    }

    @Override
    public void deleteElement() {
        Transaction tx = Transaction.current();
        // The superclass deletion runs first; the description slot is then overwritten with what
        // PersistentMediaDocument.delete returns.
        super.deleteElement();
        writeField(PersistentMediaDocument.delete((PersistentMediaDocument) readField(DESCRIPTION_DOCUMENT_INDEX, tx)),
                DESCRIPTION_DOCUMENT_INDEX, tx);
    }

    @NotNull
    public Set<Permission> getWriteAccessPermissions() {
        return writeAccessPermissions;
    }

    /**
     * No reasons are added, so this model contributes nothing that rejects deletion.
     */
    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> reasonList) {
    }

    /**
     * Tries to insert a deviant year configuration.
     *
     * @param deviantYearConfig To add.
     */
    void addDeviantYearConfig(PersistentDeviantYearConfig deviantYearConfig) {
        Transaction tx = Transaction.current();
        for (PersistentDeviantYearConfig config : (PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)) {
            if (config.getFirstMonthOfCalendarYear() == deviantYearConfig.getFirstMonthOfCalendarYear()) {
                Text monthText = MonthOfYear.valueOf(deviantYearConfig.getFirstMonthOfCalendarYear()).format(UILocaleManager.getTranslationService().getDataFormatContext());
                UIText message = UIText.textDE("Es existiert bereits ein Wirtschaftsjahr, das im %1 beginnt!")
                        .param("%1", (Data) monthText)
                        .build();
                throw new IllegalUserActionException((Data) message);
            }
        }
        // Reached only when no entry shares the first month.
        insertDeviantYearConfig(deviantYearConfig);
    }

    /**
     * Tries to delete a deviant year configuration.
     *
     * @param deviantYearConfig To delete.
     */
    void deleteDeviantYearConfig(PersistentDeviantYearConfig deviantYearConfig) {
        Transaction tx = Transaction.current();
        if (((PersistentList<PersistentDeviantYearConfig>) readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).size() == 1) {
            UIText message = UIText.DE("Mindestens eine Konfiguration muss erhalten bleiben!");
            throw new IllegalUserActionException((Data) message);
        }
        removeDeviantYearConfig(deviantYearConfig);
    }



    private void updateDescriptionMediaDocument(MediaDocument descMediaDoc) {
        Transaction tx = Transaction.current();
        // Stores whatever updateBy returns for the current document and the new one, then
        // schedules an edit event so views refresh the description.
        writeField(PersistentMediaDocument.updateBy((PersistentMediaDocument) readField(DESCRIPTION_DOCUMENT_INDEX, tx), descMediaDoc, this.getObjectID()), DESCRIPTION_DOCUMENT_INDEX, tx);
        scheduleModelEditEvent();
    }

    private void insertDeviantYearConfig(PersistentDeviantYearConfig deviantYearConfig) {
        Transaction tx = Transaction.current();
        ((PersistentList<PersistentDeviantYearConfig>) this.readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).add(deviantYearConfig);
        // The event index comes from indexOf after the append, which gives the appended position
        // unless an equal element already sits earlier in the list.
        scheduleModelInsertEvent(deviantYearConfig, ((PersistentList<PersistentDeviantYearConfig>) this.readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).indexOf(deviantYearConfig));
    }

    /**
     * Package-visible and unchecked. Unlike deleteDeviantYearConfig, it does not keep at least one
     * config, and sort uses it to clear the list before rebuilding it.
     */
    void removeDeviantYearConfig(PersistentDeviantYearConfig deviantYearConfig) {
        Transaction tx = Transaction.current();
        // The index must be read before removal, because the remove event reports the position the
        // element held.
        int indexToRemove = ((PersistentList<PersistentDeviantYearConfig>) this.readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).indexOf(deviantYearConfig);
        ((PersistentList<PersistentDeviantYearConfig>) this.readField(DEVIANT_YEAR_CONFIG_LIST_INDEX, tx)).remove(deviantYearConfig);
        scheduleModelRemoveEvent(deviantYearConfig, indexToRemove);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices 0 to 2 belong to the superclass; 3 and 4 map to this class's two slots, and any
        // other index throws IllegalStateException.
        if (index < 3) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 3) {
            case 0:
                return deviantYearConfigs;
            case 1:
                return descriptionMediaDocument;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        // Uses the same index mapping as _ln_getFieldValue, so a value written at index 3 or 4
        // lands in the matching Java field.
        if (index < 3) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 3) {
            case 0:
                deviantYearConfigs = (PersistentList<PersistentDeviantYearConfig>) value;
                return;
            case 1:
                descriptionMediaDocument = (PersistentMediaDocument) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Equals the superclass's 3 fields plus this class's OWN_FIELD_COUNT of 2.
        return 5;
    }

    @Override
    public String _ln_getFieldName(int index) {
        // Persistent names differ from the Java field names ("deviantYearConfigList" for
        // deviantYearConfigs, "descMediaDocument" for descriptionMediaDocument).
        if (index < 3) {
            return super._ln_getFieldName(index);
        }
        switch (index - 3) {
            case 0:
                return "deviantYearConfigList";
            case 1:
                return "descMediaDocument";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        // Neither of this class's slots is swapped, so both are read through readField rather than
        // readSwappedField.
        if (index < 3) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 3) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    private Object readField(int index, Transaction transaction) {
        // Reads the transaction's view of the slot through the change manager, adding the fixed
        // offset of 3 to the relative index.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        // Writes through the change manager so the update belongs to the given transaction.
        _ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
    }

    private Object readSwappedField(int index, Transaction transaction) {
        // Unlike readField, the offset here is taken from the superclass's field count at run
        // time.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Delegates entirely to the superclass; unlike the objectID constructor, it does not create
     * the configuration list.
     */
    public PersistentPeriodModel(LogConstructorElement constructorElement) {
        super(constructorElement);
    }

    public PersistentPeriodModel(InstanceConstructorElement constructorElement) {
        super(constructorElement);
    }
}
