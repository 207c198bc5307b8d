package com.calnolio.sarah.database.model.util;

import com.calnolio.lisa.time.Day;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.time.Period;
import com.calnolio.lisa.time.PeriodFactory;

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
 * Persistent holder of a LISA {@link Period}, stored as its persistent string
 * ({@link #persistentValue}) together with the name of its implementing class.
 * Deprecated implementations can be detected with {@link #isDeprecated()}.
 */
@Persistent
public class PersistentPeriod extends DefaultPersistentObject implements DefaultObjectGraphMember {

	private String persistentValue;

	private String javaClassName;

	private static int persistentIndex = 0;

	private static int javaClassNameIndex = 1;
	
	private static int spareIndex = 2;
	
	/**
	 * Stores the persistent string and class name of the given period.
	 * A {@link Day} is not expected here.
	 * 
	 * @param period
	 */
	public PersistentPeriod(final Period period) {
		// Java checks this assert only when assertions are enabled; otherwise a Day is stored as
		// given, and isDeprecated() later returns true for it.
		assertNotDay(period);
		persistentValue = period.makePersistent();
		javaClassName = period.getClass().getName();
	}

	/**
	 * Keeps the given class name and persistent string as they are, without any check.
	 * 
	 * @param javaClassName
	 * @param persistentValue
	 */
	public PersistentPeriod(final String javaClassName, final String persistentValue) {
		// Nothing is checked here. A null class name makes makeSerializable() and isDeprecated()
		// throw a NullPointerException from endsWith.
		this.javaClassName = javaClassName;
		this.persistentValue = persistentValue;
	}

	/**
	 * Reads the persistent string and class name from the given XML element.
	 * 
	 * @param element
	 */
	public PersistentPeriod(final LNElement element) {
		// The attribute names must stay equal to those written by getXMLElement(), or an element
		// written there cannot be read back here.
		persistentValue = XMLUtil.getString(element, "persistent");
		javaClassName = XMLUtil.getString(element, "javaClassName");
	}

	public LNElement getXMLElement(final String nodeName) {
		LNElement el = new LNElement(nodeName);
		el.setAttribute("javaClassName", javaClassName);
		el.setAttribute("persistent", persistentValue);
		return el;
	}

	/**
	 * Rebuilds the {@link Period} from its persistent string, chosen by the stored class name.
	 * 
	 * @return the rebuilt period
	 */
	public Period makeSerializable() {

		if (javaClassName.endsWith(".Month")) {
			return PeriodFactory.createPeriod(persistentValue);
		}

		if (javaClassName.endsWith(".UserDefinedPeriod")) {
			return PeriodFactory.createPeriod(persistentValue);
		}

		if (javaClassName.endsWith(".DayRangeImpl")) {
			return PeriodFactory.createPeriod(persistentValue);
		}

		if (javaClassName.endsWith(".MonthRangeImpl")) {
			return PeriodFactory.createPeriod(persistentValue);
		}

		if (javaClassName.endsWith(".UserDefinedPeriodRangeImpl")) {
			return PeriodFactory.createPeriod(persistentValue);
		}
		
		if (javaClassName.endsWith(".UserDefinedPeriodRange")) {
			return PeriodFactory.createPeriod(persistentValue);
		}
		
		// Only this class is rebuilt through the legacy factory; every other accepted name is
		// parsed from the string alone. The leading dot in each suffix matches a whole simple
		// name, so ".MonthRange" does not also catch "UserDefinedMonthRange".
		if (javaClassName.endsWith(".UserDefinedMonthRange")) {
			return PeriodFactory.legacyCreateUserDefinedMonthRange(persistentValue);
		}

		if (javaClassName.endsWith(".MonthRange")) {
			return PeriodFactory.createPeriod(persistentValue);
		}

		if (javaClassName.endsWith(".PeriodRange")) {
			return PeriodFactory.createPeriod(persistentValue);
		}
		// Any other class name ends here, Day included; a stored Day has to go through
		// legacyMakeSerializable() instead.
		throw new IllegalArgumentException("unknown period class: " + javaClassName);
	}
	
	/**
	 * Returns whether the stored class is the deprecated {@link Day}.
	 */
	public boolean isDeprecated() {
		// This is the same suffix test that legacyMakeSerializable() uses, so a true result here
		// means that method will not throw.
		if (this.javaClassName.endsWith(".Day")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ONLY call this if <code>isDeprecated() == true</code> !
	 * 
	 * Decodes a stored {@link Day} with "LisaTimeLegacyUtil".
	 */
	public Data legacyMakeSerializable() {
		if (this.javaClassName.endsWith(".Day")) {
			return (Data) LisaTimeLegacyUtil.decodeDayToDate(persistentValue);
		}
		throw new IllegalStateException("Please only call this method, if a preceding "
				+ "call of 'isDeprecated()' has returned true.");
	}


	private void assertNotDay(final Period period) {
		assert !(period instanceof Day) :
			"Unexpected occurrence of com.calnolio.lisa.time.Day, "
			+ "which should not be used anymore";
	}
	
	/****************************************************************************
	 * Generated reflection info.
	 ****************************************************************************/

	public Object _ln_getFieldValue(final int index) {
		// Index 0 is the persistent string and index 1 is the class name. This order must stay the
		// same in the setter, in _ln_getFieldName() and in _ln_isSwappedField().
		switch (index) {
		case 0:
			return this.persistentValue;
		case 1:
			return this.javaClassName;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(final int index, final Object value) {
		switch (index) {
		case 0:
			this.persistentValue = (String) value;
			return;
		case 1:
			this.javaClassName = (String) value;
			return;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// This must equal the number of index cases handled by the accessors above.
		return 2;
	}

	public String _ln_getFieldName(final int index) {
		switch (index) {
		case 0:
			return "persistent";
		case 1:
			return "javaClassName";
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	public boolean _ln_isSwappedField(final int index) {
		switch (index) {
		case 0:
			return false;
		case 1:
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
		// Swap slots are counted after the superclass's fields, while plain fields start at offset
		// 0.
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
	public PersistentPeriod(final LogConstructorElement log) {
		super(log);
	}

	/**
	 * Constructor necessary for the Persistence Management.
	 * 
	 * @exclude
	 */
	public PersistentPeriod(final InstanceConstructorElement element) {
		super(element);
	}
}
