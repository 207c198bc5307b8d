/*
 * Keeps an ordered, persistent history of runtime configuration snapshots and moves that history
 * to and from XML. logCurrentConfiguration appends a snapshot of the software version, Java
 * runtime, server config UUID and license serial, unless the newest entry already matches it.
 * importXML appends every entry read from the file and then logs the current configuration, so the
 * import sees the imported tail. exportXML writes the entries back in list order. The entries list
 * is the only instance state, and entries are only ever appended.
 */
package com.calnolio.sarah.database.model.operation;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.JREVersion;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;

import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

@Persistent
public class OperationProtocol extends DefaultPersistentObject implements Iterable<OperationProtocolEntry>, DefaultObjectGraphMember {

	/**
	 * exportXML writes this id into the file, but importXML never checks it.
	 */
	private static String VERSION_ID = "Version 1.0";
	private static String ENTRY_ELEMENT_NAME = "ProtocolEntry";


	/**
	 * Entries are kept in append order, and only the last one is compared against new snapshots.
	 */
	private PersistentList<OperationProtocolEntry> entries;

	public OperationProtocol() {
		entries = new PersistentArrayList<>();
	}

	@NotNull
	@Override
	public Iterator<OperationProtocolEntry> iterator() {
		return entries.iterator();
	}

	/**
	 * Checks only the last entry, so the configuration sequence A, B, A logs three entries, while
	 * A, A, A logs just one.
	 */
	public void logCurrentConfiguration() {
		OperationProtocolEntry proposed =  new OperationProtocolEntry(
				UTC.now(),
				Text.valueOf(VersionService.getSoftwareVersion().toString()),
				Text.safeValueOf(JREVersion.current().toString()),
				Text.valueOf(ServerConfig.getInstance().getSarahConfigUUID()),
				LicenseController.getInstance().getLicense().getSerialID()
		);
		// only log when the configuration differs from the last logged one
		if (entries.isEmpty() || !entries.get(entries.size() - 1).isDuplicateOf(proposed)) {
			entries.add(proposed);
		}
	}

	public void importXML(XMLFileReader reader) {
		// Imported entries are added after any existing ones rather than replacing them, so
		// importing twice doubles the list.
		for (LNElement elem : (List<LNElement>) (List) reader.getRootElement().getChildren(ENTRY_ELEMENT_NAME))
			entries.add(new OperationProtocolEntry(elem));

		// Logging runs after the loop so that the duplicate check compares against the last
		// imported entry.
		logCurrentConfiguration();
	}

	public void exportXML(XMLFileWriter writer) {
		writer.setVersionID(VERSION_ID);
		LNElement rootElement = writer.getRootElement();
		for (OperationProtocolEntry operationProtocolEntry : entries) {
			rootElement.addChild(operationProtocolEntry.getLNXMLElement(ENTRY_ELEMENT_NAME));
		}
	}

	// GENERATED FIELD MANAGER
	private static int ENTRIES_INDEX = 0;
	/**
	 * Must equal the number of cases in the index switches below.
	 */
	private static int FIELD_COUNT = 1;
	/**
	 * Index 0 is the only valid index, and any other index throws IllegalStateException.
	 */
	public Object _ln_getFieldValue(int index) {
		switch(index) {
			case 0: return entries;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	public void _ln_setFieldValue(int index, Object value) {
		switch(index) {
			case 0: entries = (PersistentList<OperationProtocolEntry>) value; break;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	@Override
	public int _ln_getFieldCount() { return FIELD_COUNT; }
	public String _ln_getFieldName(int index) {
		switch(index) {
			case 0 : return "entries";
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	public boolean _ln_isSwappedField(int index) {
		switch(index) {
			case 0: return false;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}
	/**
	 * Plain fields use ownIndex directly, while the swap helpers shift it by the superclass field
	 * count.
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
	 * These constructors leave entries unassigned and pass the element to DefaultPersistentObject.
	 */
	public OperationProtocol(LogConstructorElement lce) { super(lce); }
	public OperationProtocol(InstanceConstructorElement ice) { super(ice); }
	// END GENERATED FIELD MANAGER
}
