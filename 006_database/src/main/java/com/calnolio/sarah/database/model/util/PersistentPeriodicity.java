/*
 * Wraps a Periodicity for the in-memory database as a single persistent string. The constructors
 * take that string from a Periodicity, from a raw value or from an XML element's "persistent"
 * attribute, and makeSerializable turns it back into a Periodicity. getXMLElement writes the same
 * attribute the XML constructor reads, so the two round-trip. The generated _ln_ methods expose
 * the one field at index 0 to the persistence layer, and their index, name and count answers must
 * stay in step.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.lisa.time.Periodicity;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent holder of a LISA {@link Periodicity}, stored as its persistent string
 * (see also {@link PersistentPeriod}).
 */
@Persistent
public class PersistentPeriodicity extends DefaultPersistentObject implements DefaultObjectGraphMember {

	/**
	 * Only persisted field, held at index 0 in every _ln_ switch below.
	 */
	private String persistentValue;

	private static int persistentIndex = 0;

	private static int javaClassNameIndex = 1;
	
	/**
	 * Stores the persistent string of the given periodicity.
	 *
	 * @param periodicity
	 */
	public PersistentPeriodicity(final Periodicity periodicity) {
		persistentValue = periodicity.makePersistent();
	}

	/**
	 * Stores the string without any check; it is only parsed when makeSerializable passes it to
	 * the Periodicity constructor.
	 */
	public PersistentPeriodicity(final String persistentPeriodicityValue) {
		persistentValue = persistentPeriodicityValue;
	}

	public PersistentPeriodicity(final LNElement element) {
		persistentValue = XMLUtil.getString(element, "persistent");
	}

	public Periodicity makeSerializable() {
		// Builds a new Periodicity on each call, so two callers never get the same instance from
		// this holder.
		return new Periodicity(persistentValue);
	}

	public LNElement getXMLElement(final String nodeName) {
		LNElement el = new LNElement(nodeName);
		// The attribute name must match the one read by the XML constructor, or a written element
		// would not load back.
		el.setAttribute("persistent", persistentValue);
		return el;
	}

	/****************************************************************************
	 * Generated reflection info.
	 ****************************************************************************/

	public Object _ln_getFieldValue(final int index) {
		switch (index) {
		case 0:
			return this.persistentValue;
		default:
			// Any index but 0 throws, since this class declares a single field.
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(final int index, final Object value) {
		switch (index) {
		case 0:
			this.persistentValue = (String) value;
			return;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// Must equal the number of cases in the index switches; adding a field means raising this
		// and extending every switch.
		return 1;
	}

	public String _ln_getFieldName(final int index) {
		switch (index) {
		case 0:
			return "persistent";
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	public boolean _ln_isSwappedField(final int index) {
		switch (index) {
		case 0:
			return false;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	private Object readField(final int index, final Transaction trans) {
		return _ln_getChangeManager(trans).getFieldValue(
				this, index + 0, trans);
	}

	private void writeField(final Object value, final int index,
			final Transaction trans) {
		_ln_getChangeManager(trans).setFieldValue(this,
				index + 0, value, trans);
	}

	private Object readSwapField(final int index, final Transaction txn) {
		// Swap slots start after the superclass's own fields, so index 0 maps to
		// super._ln_getFieldCount() + 0.
		return txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(final Object value, final int index,
			final Transaction txn) {
		txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/****************************************************************************
	 * Generated constructors according to the JAVA Rules
	 ****************************************************************************/

	/**
	 * Constructor necessary for the Persistence Management.
	 * 
	 * @exclude
	 */
	public PersistentPeriodicity(final LogConstructorElement log) {
		super(log);
	}

	/**
	 * Constructor necessary for the Persistence Management.
	 * 
	 * @exclude
	 */
	public PersistentPeriodicity(final InstanceConstructorElement element) {
		super(element);
	}
}
