/*
 * Holds one configuration snapshot: when it was taken, the software and Java versions, a computer
 * id and a serial number. An entry is built either from explicit values or from an XML element.
 * getLNXMLElement writes the same five attributes that the XML constructor reads, so an entry
 * survives an export and re-import unchanged. isDuplicateOf ignores the timestamp, which lets
 * OperationProtocol skip logging when nothing but the time has changed.
 */
package com.calnolio.sarah.database.model.operation;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

@Persistent
public class OperationProtocolEntry extends DefaultPersistentObject implements DefaultObjectGraphMember {
	/**
	 * These names are shared by the XML constructor and getLNXMLElement. Changing one value makes
	 * previously exported files decode without that attribute.
	 */
	private static String OCCURRENCE_ATTR = "occurrence";
	private static String SOFTWARE_VERSION_ATTR = "softwareVersion";
	private static String JAVA_VERSION_ATTR = "javaVersion";
	/**
	 * The value under this attribute is stored in the computerID field.
	 */
	private static String HARDWARE_ID_ATTR = "hardwareId";
	private static String SERIAL_NUMBER_ATTR = "serialNumber";

	/**
	 * The annotations are not enforced by the XML constructor, which assigns whatever
	 * decodeFromXML returns.
	 */
	@NotNull private UTC occurrence;
	@NotNull private Text softwareVersion;
	@NotNull private Text javaVersion;
	@NotNull private Text computerID;
	@NotNull private Text serialNumber;

	public OperationProtocolEntry(@NotNull UTC occurrence, @NotNull Text softwareVersion, @NotNull Text javaVersion, @NotNull Text computerID, @NotNull Text serialNumber) {
		this.occurrence = occurrence;
		this.softwareVersion = softwareVersion;
		this.javaVersion = javaVersion;
		this.computerID = computerID;
		this.serialNumber = serialNumber;
	}

	/**
	 * Each attribute is decoded and then cast. An attribute whose encoded type is not UTC or Text
	 * fails here with ClassCastException.
	 */
	public OperationProtocolEntry(@NotNull LNElement elem) {
		occurrence = (UTC) Encodings.decodeFromXML(elem.getAttribute(OCCURRENCE_ATTR));
		softwareVersion = (Text) Encodings.decodeFromXML(elem.getAttribute(SOFTWARE_VERSION_ATTR));
		javaVersion = (Text) Encodings.decodeFromXML(elem.getAttribute(JAVA_VERSION_ATTR));
		computerID = (Text) Encodings.decodeFromXML(elem.getAttribute(HARDWARE_ID_ATTR));
		serialNumber = (Text) Encodings.decodeFromXML(elem.getAttribute(SERIAL_NUMBER_ATTR));
	}

	@NotNull
	public UTC getOccurrence() {
		return occurrence;
	}

	@NotNull
	public Text getSoftwareVersion() {
		return softwareVersion;
	}

	@NotNull
	public Text getJavaVersion() {
		return javaVersion;
	}

	@NotNull
	public Text getComputerID() {
		return computerID;
	}

	@NotNull
	public Text getSerialNumber() {
		return serialNumber;
	}

	@NotNull
	public LNElement getLNXMLElement(String elemName) {
		// This mirrors the XML constructor attribute by attribute, with each field passed through
		// Encodings.encodeToXML.
		LNElement elem = new LNElement(elemName);
		elem.setAttribute(OCCURRENCE_ATTR, Encodings.encodeToXML(occurrence));
		elem.setAttribute(SOFTWARE_VERSION_ATTR, Encodings.encodeToXML(softwareVersion));
		elem.setAttribute(JAVA_VERSION_ATTR, Encodings.encodeToXML(javaVersion));
		elem.setAttribute(HARDWARE_ID_ATTR, Encodings.encodeToXML(computerID));
		elem.setAttribute(SERIAL_NUMBER_ATTR, Encodings.encodeToXML(serialNumber));
		return elem;
	}

	// compares everything except the occurrence time
	boolean isDuplicateOf(OperationProtocolEntry other) {
		// Two entries with equal versions and ids but different occurrence times count as
		// duplicates. Equality is called on this entry's fields, so those fields must be non-null.
		return softwareVersion.equals(other.softwareVersion)
				&& javaVersion.equals(other.javaVersion)
				&& computerID.equals(other.computerID)
				&& serialNumber.equals(other.serialNumber);
	}

	// GENERATED FIELD MANAGER
	private static int OCCURRENCE_INDEX = 0;
	private static int SOFTWARE_VERSION_INDEX = 1;
	private static int JAVA_VERSION_INDEX = 2;
	private static int COMPUTER_ID_INDEX = 3;
	private static int SERIAL_NUMBER_INDEX = 4;
	/**
	 * The index constants follow the switch order: 0 occurrence, 1 softwareVersion, 2 javaVersion,
	 * 3 computerID, 4 serialNumber.
	 */
	private static int FIELD_COUNT = 5;
	public Object _ln_getFieldValue(int index) {
		switch(index) {
			case 0: return occurrence;
			case 1: return softwareVersion;
			case 2: return javaVersion;
			case 3: return computerID;
			case 4: return serialNumber;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	/**
	 * Values are cast to UTC or Text by index, so a value of the wrong type for its slot throws
	 * ClassCastException.
	 */
	public void _ln_setFieldValue(int index, Object value) {
		switch(index) {
			case 0: occurrence = (UTC) value; break;
			case 1: softwareVersion = (Text) value; break;
			case 2: javaVersion = (Text) value; break;
			case 3: computerID = (Text) value; break;
			case 4: serialNumber = (Text) value; break;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	@Override
	public int _ln_getFieldCount() { return FIELD_COUNT; }
	public String _ln_getFieldName(int index) {
		switch(index) {
			case 0 : return "occurrence";
			case 1 : return "softwareVersion";
			case 2 : return "javaVersion";
			case 3 : return "computerID";
			case 4 : return "serialNumber";
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	/**
	 * Every one of the five fields reports as not swapped.
	 */
	public boolean _ln_isSwappedField(int index) {
		switch(index) {
			case 0: return false;
			case 1: return false;
			case 2: return false;
			case 3: return false;
			case 4: return false;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	/**
	 * The field slot equals ownIndex, because this class adds no offset for plain fields.
	 */
	private Object readField(int ownIndex, Transaction txn) {
		return _ln_getChangeManager(txn).getFieldValue(this, ownIndex + 0, txn);
	}
	private void writeField(Object value, int ownIndex, Transaction txn) {
		_ln_getChangeManager(txn).setFieldValue(this, ownIndex + 0, value, txn);
	}
	private Object readSwapField(int ownIndex, Transaction txn) {
		return txn.readSwapData(this, ownIndex + super._ln_getFieldCount());
	}
	private void writeSwapField(Object value, int ownIndex, Transaction txn) {
		txn.writeSwapData(this, ownIndex + super._ln_getFieldCount(), (Data) value);
	}
	/**
	 * Unlike the value constructors, these assign no fields here and hand the element to
	 * DefaultPersistentObject.
	 */
	public OperationProtocolEntry(LogConstructorElement lce) { super(lce); }
	public OperationProtocolEntry(InstanceConstructorElement ice) { super(ice); }
	// END GENERATED FIELD MANAGER

}
