/*
 * Persists one deviant-year configuration: the first month of the calendar year, a mnemonic, a
 * description and a set of activated periodicity codes. Every accessor reads and writes through
 * the current transaction's change manager using slot indices, while the plain fields are only the
 * backing storage that the `_ln_` methods expose by absolute field index. The public constructor
 * fills in defaults and registers the instance with the period model, and `doKill` removes it
 * again. The XML constructor and `loadFromXMLElement` read back exactly the attributes and child
 * elements that `getXMLElement` writes.
 */
package com.calnolio.sarah.database.model.time;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.datamodel.period.DeviantYearConfigNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class PersistentDeviantYearConfig extends DefaultIdentifiable implements Navigatable, SearchElement, DefaultObjectGraphMember {
	
	/**
	 * Shared by all instances; holding the modify permission is what `getWriteAccessPermissions`
	 * reports as needed for editing.
	 */
	private static Set<Permission> writePermissions = Set.of(SarahPermissions.PeriodicityPermissions.ModifyPeriodicities);
	
	/**
	 * Backing field, assigned only through `_ln_setFieldValue`; callers use the slot-based getters
	 * and setters instead.
	 */
	private String mnemonic;
	
	private String description;
	
	private int firstMonthOfCalendarYear;
	
	private PersistentSet<Byte> activatedPeriodicities;
	
	/**
	 * Slot numbers relative to this class; adding 3 gives the absolute field index, so slot 2
	 * (first month) is field 5.
	 */
	private static int mnemonicSlot = 0;
	private static int descriptionSlot = 1;
	private static int firstMonthSlot = 2;
	private static int activatedPeriodicitiesSlot = 3;
	private static int extraSlot = 4;

	@Override
	public final InternalNavigationPoint createNavigationPoint() throws NavigationException {
		// Navigation fails the permission check unless the user may show periodicities, even
		// though editing needs a different permission.
		return(new ObjectIDNavigationPoint("deviantYearSection_", getNameData(), getObjectID()).checkPermission(SarahPermissions.PeriodicityPermissions.ShowPeriodicitiesPermission));
	}
	
	/**
	 * Replaces the whole set rather than merging, so duplicates in the input collapse into one
	 * entry.
	 */
	public void setActivatedPeriodicities(byte[] periodicities) {
		Transaction transaction = Transaction.current();
		((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).clear();
		for(byte periodicitytype : periodicities) { 
			((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).add(periodicitytype);
		}
		// The check runs after the set was already cleared and refilled, so the set is modified
		// before the exception is thrown and no edit event is scheduled in that case.
		if (((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).isEmpty()) {
			throw new IllegalUserActionException((Data) UIText.DE("Mindestens eine Periodizität muss aktiviert sein!"));
		}
		scheduleModelEditEvent();
	}
	
	/**
	 * The value is stored as given, with no range check on the month.
	 */
	public void setFirstMonthOfCalendarYear(int firstMonth) {
		Transaction transaction = Transaction.current();
		setSlotValue(firstMonthSlot, firstMonth, transaction);
	
		scheduleModelEditEvent();
	}
	
	public int getFirstMonthOfCalendarYear() {
		Transaction transaction = Transaction.current();
		return ((int) getSlotValue(firstMonthSlot, transaction));
	}
	
	public byte[] getActivatedPeriodicities() {
		Transaction transaction = Transaction.current();
		// The array is sized from the set before copying, so each element is written exactly once.
		byte[] periodicities = new byte[((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).size()];
		int i = 0;
		
		for (byte res : ((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction))) {
			periodicities[i] = res;
			i++;
		}
		
		// Sorting makes the result independent of the set's iteration order; a set holding 6, 2
		// and 3 returns [2, 3, 6].
		Arrays.sort(periodicities);
		
		return periodicities;
	}	
	
	public void setMnemonic(String mnemonic) {
		Transaction transaction = Transaction.current();
		setSlotValue(mnemonicSlot, mnemonic, transaction);

		scheduleModelEditEvent();
	}
	
	public String getMnemonic() {
		Transaction transaction = Transaction.current();
		return ((String) getSlotValue(mnemonicSlot, transaction));
	}
	
	public void setDescription(String description) {
		Transaction transaction = Transaction.current();
		setSlotValue(descriptionSlot, description, transaction);
		
		scheduleModelEditEvent();
	}
	
	public String getDescription() {
		Transaction transaction = Transaction.current();
		return ((String) getSlotValue(descriptionSlot, transaction));
	}

	/**
	 * Creates a new configuration and adds it to the current model's period model, so
	 * `ModelRoot.current()` must be available at construction time.
	 */
	public PersistentDeviantYearConfig(int firstMonth, @NotNull Name name, String mnemonic) {
		super(name.getDataType());
		Transaction transaction = Transaction.current();
		
		// The set must exist in its slot before the default codes below can be added to it.
		setSlotValue(activatedPeriodicitiesSlot, new PersistentHashSet<Byte>(), transaction);
		setSlotValue(firstMonthSlot, firstMonth, transaction);
		setSlotValue(mnemonicSlot, mnemonic, transaction);
		
		((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).add((byte) 2);
		((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).add((byte) 3);
		((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).add((byte) 6);

		// The description slot is left unset here and is only filled by `setDescription`.
		setName((NameData)name);
		ModelRoot.current().getPeriodModel().addDeviantYearConfig(this);
	}
	
	/**
	 * Used when loading from XML. An empty set is installed first because `loadFromXMLElement`
	 * only adds to it. Unlike the public constructor, this one does not register the instance with
	 * the period model.
	 */
	PersistentDeviantYearConfig(LNElement element) {
		super(element);
		Transaction transaction = Transaction.current();
		setSlotValue(activatedPeriodicitiesSlot, new PersistentHashSet<Byte>(), transaction);
		loadFromXMLElement(element);
	}
	
	@Override
	public IdentifiableView createIdentifiableView() {
		return createTreeDataNode(Symbol.DEVIANTYEAR_16,
				Resources.FORMAT_CONTENT_BLUE);
	}
	
	@Override
	public TreeDataNode createTreeDataNode(@NotNull Symbol symbol, int rowFormatID) {
		Transaction transaction = Transaction.current();
		// The first month is converted with `DeviantYear.getDeviantYear` for the node, and the
		// periodicities arrive already sorted through `getActivatedPeriodicities`.
		DeviantYearConfigNode out = new DeviantYearConfigNode(getObjectID(), getNameData(), ((String) getSlotValue(mnemonicSlot, transaction)), getClass().getName(),((String) getSlotValue(descriptionSlot, transaction)), DeviantYear.getDeviantYear(((int) getSlotValue(firstMonthSlot, transaction))), getActivatedPeriodicities(),
				IdentifiableUtil.getURIPath(this));
		
		out.setSymbol(symbol);
		out.setRowFormatID(rowFormatID);
		
		return out;
	}

	@Override
	public boolean match(@NotNull SearchContext context) {
		// Search matches only on the display name, not on the mnemonic or description.
		return context.found(getNameAsString());
	}
	
	@Override
	public SearchElement getParent() {
		// Places this configuration under the period model in the search tree; it has no children
		// of its own.
		return ModelRoot.current().getPeriodModel();
	}

	@Override
	@NotNull
	public List<? extends SearchElement> getChildren() {
		return Collections.emptyList();
	}
	
	@Override
	@NotNull
	public NameData getWorkspaceName() {
		return (NameData) UIName.DE("Wirtschaftsjahre");
	}
	
	@NotNull
	public Set<Permission> getWriteAccessPermissions() {
		return writePermissions;
	}
	
	/**
	 * Adds no reasons, so this class contributes nothing that would block deletion.
	 */
	protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> reasonList)
	{
	}
	
	protected int getListIndex() {
		// Position within the period model's list, or -1 if the list no longer contains this
		// instance.
		return ModelRoot.current().getPeriodModel().getDeviantYearConfigList().indexOf(this);
	}
	
	@Override
	protected void doKill(Set<OptionalStructureChangeHint> structureChangeHintList) {
		ModelRoot.current().getPeriodModel().removeDeviantYearConfig(this);
	}
	
	public LNElement getXMLElement(String elementName) {
		Transaction transaction = Transaction.current();
		// The superclass builds the element and its base content; this method only appends this
		// class's attributes and children.
		LNElement deviantYearConfigElement = super.getLNXMLElement( elementName, false);
		
		deviantYearConfigElement.setAttribute("firstMonthOfCalendarYear", XMLUtil.toString(((int) getSlotValue(firstMonthSlot, transaction))));
		deviantYearConfigElement.setAttribute("mnemonic", XMLUtil.toString(((String) getSlotValue(mnemonicSlot, transaction))));
		deviantYearConfigElement.setAttribute("description", XMLUtil.toString(((String) getSlotValue(descriptionSlot, transaction))));
		
		// Each periodicity is written as its own child element, in the set's iteration order and
		// unsorted.
		for(byte periodicity : ((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction))) {
			LNElement periodicityElement = new LNElement("PeriodicityType");
			periodicityElement.setAttribute("periodicityType", XMLUtil.toString(periodicity));
			deviantYearConfigElement.addChild(periodicityElement);
		}

		return deviantYearConfigElement;
	}
	
	private void loadFromXMLElement(LNElement element) {
		Transaction transaction = Transaction.current();
		// Attribute names must match those written by `getXMLElement`, or values are lost on
		// reload.
		setSlotValue(firstMonthSlot, XMLUtil.getInteger(element, "firstMonthOfCalendarYear"), transaction);
		setSlotValue(mnemonicSlot, XMLUtil.getString(element, "mnemonic"), transaction);
		setSlotValue(descriptionSlot, XMLUtil.getString(element, "description"), transaction);
		List<LNElement> periodicities = element.getChildren("PeriodicityType");
		// Each `PeriodicityType` child adds one code; repeated codes collapse into a single set
		// entry.
		for (LNElement periodicityElement : periodicities) {
			((PersistentSet<Byte>)getSlotValue(activatedPeriodicitiesSlot, transaction)).add(XMLUtil.getByte(periodicityElement, "periodicityType"));
		}
	}

	@Override
	public Object _ln_getFieldValue(int fieldIndex)
	{
		// Indices 0 to 2 belong to the superclass, and 3 to 6 map to this class's four fields, for
		// seven fields in total (see `_ln_getFieldCount`).
		if (fieldIndex < 3) {
			return super._ln_getFieldValue(fieldIndex);
		}
		switch (fieldIndex-3)
		{
		case 0 :
			return mnemonic;
		case 1 :
			return description;
		case 2 :
			return firstMonthOfCalendarYear;
		case 3 :
			return activatedPeriodicities;
		}
		// Reached for any index of 7 or above.
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}
	
	@Override
	public void _ln_setFieldValue(int fieldIndex, Object value)
	{
		if (fieldIndex < 3) {
			super._ln_setFieldValue(fieldIndex, value);
			return;
		}
		switch (fieldIndex-3)
		{
		case 0 :
			mnemonic = (java.lang.String)value;
			return;
		case 1 :
			description = (java.lang.String)value;
			return;
		case 2 :
			firstMonthOfCalendarYear = (int)value;
			return;
		case 3 :
			activatedPeriodicities = (PersistentSet<java.lang.Byte>)value;
			return;
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}
	
	@Override
	public int _ln_getFieldCount()
	{
		// Three superclass fields plus the four declared here. It must change together with the
		// switch statements and the slot constants.
		return 7;
	}
	
	@Override
	public String _ln_getFieldName(int fieldIndex) {
		if ( fieldIndex < 3 ) {
			return super._ln_getFieldName(fieldIndex);
		}
		switch (fieldIndex - 3) {
		case 0:
			return "mnemonic";
		case 1:
			return "description";
		case 2:
			return "firstMonthOfCalendarYear";
		case 3:
			return "activatedPeriodicities";
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}
	
	@Override
	public boolean _ln_isSwappedField(int fieldIndex) {
		// None of this class's four fields is marked as swapped.
		if ( fieldIndex < 3 ) {
			return super._ln_isSwappedField(fieldIndex);
		}
		switch(fieldIndex-3)
		{
		case 0 : return false;
		case 1 : return false;
		case 2 : return false;
		case 3 : return false;
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}
	
	// Slot indices are offset by the three fields of the superclass.
	private Object getSlotValue(int index, Transaction transaction) {
		return _ln_getChangeManager(transaction).getFieldValue(this, 3+index, transaction);
	}
	
	private void setSlotValue(int index, Object value, Transaction transaction) {
		_ln_getChangeManager( transaction).setFieldValue(this, 3+index, value, transaction);
	}
	
	/**
	 * The offset here comes from the superclass field count rather than the constant 3 used by the
	 * slot helpers.
	 */
	private Object getSwapValue(int index, Transaction transaction)
	{
		return transaction.readSwapData(this, index+super._ln_getFieldCount());
	}
	
	private void setSwapValue(int index, Object value, Transaction transaction)
	{
		transaction.writeSwapData(this, index+super._ln_getFieldCount(), (ln.base_data.Data)value);
	}
	
	/**
	 * Delegates entirely to the superclass and sets no slots; field values arrive later through
	 * `_ln_setFieldValue`.
	 */
	public PersistentDeviantYearConfig(LogConstructorElement element)
	{
		super(element);
	}
	
	public PersistentDeviantYearConfig(InstanceConstructorElement element)
	{
		super(element);
	}
}
