/*
 * Keeps a 9.1 license's document-instance count and maximum database count on top of the four
 * fields inherited from the 9.0 class, storing both as persistent fields reached through the
 * object's change manager under Transaction.current(). The getPersistentField and
 * setPersistentField helpers add 4 to a slot offset, so slot 0 is field index 4 and slot 1 is
 * index 5. The _ln_ field methods use the same split: they forward indices below 4 to the
 * superclass and report six fields. Values come in from explicit counts, an XML element or another
 * instance, and go out through getXMLElement or createLicenseFunctions.
 */
package com.calnolio.sarah.server.license.legacy;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.legacy.LicenseFunctions9_1;
import com.calnolio.lisa.license.legacy.LoadLicenseException;

import java.util.Set;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Wrapper for {@link LicenseFunctions9_1} containing license parameters.
 *
 */
public class PersistentLicenseFunctions9_1 extends PersistentLicenseFunctions9_0 implements DefaultObjectGraphMember
{
	private int documentInstanceCount;
	private int maxNumberOfDatabases;
	/**
	 * Slot offsets are relative to the superclass's four fields, so slot 0 becomes field index 4
	 * and slot 1 becomes index 5.
	 */
	private static int documentInstanceCountSlot = 0;
	private static int maxNumberOfDatabasesSlot = 1;
	private static int spareSlot = 2;
	
	public <TSELEMENT extends LogConstructorElement<? extends Data>> PersistentLicenseFunctions9_1(TSELEMENT constructorElement)
	{
		super(constructorElement);
	}
	
	public <TSELEMENT extends InstanceConstructorElement<? extends Data>> PersistentLicenseFunctions9_1(TSELEMENT constructorElement)
	{
		super(constructorElement);
	}
	
	public PersistentLicenseFunctions9_1(int companies, int userCount, int readOnlyUserCount, int documentInstancesCount, int maxDatabases, Set<LicenseModule> modules)
	{
		super(companies, userCount, readOnlyUserCount, modules);
		Transaction transaction = Transaction.current();

		setPersistentField(documentInstancesCount, documentInstanceCountSlot, transaction);
		setPersistentField(maxDatabases, maxNumberOfDatabasesSlot, transaction);
	}

	public PersistentLicenseFunctions9_1(LNElement element) throws LoadLicenseException
	{
		super(element);
		Transaction transaction = Transaction.current();

		// Unlike the next attribute, this one has no default. The XML name documentInstancesCount
		// differs from the field name documentInstanceCount, and getXMLElement writes back the
		// same attribute name read here.
		setPersistentField(XMLUtil.getInteger(element, "documentInstancesCount"), documentInstanceCountSlot, transaction);
		//This attribute is optional and defaults to 1000.
		setPersistentField(XMLUtil.getInteger(element, "maximumNumberOfDatabases", 1000), maxNumberOfDatabasesSlot, transaction);
	}

	PersistentLicenseFunctions9_1(PersistentLicenseFunctions9_1 copyFrom)
	{
		super(copyFrom);
		Transaction transaction = Transaction.current();

		// Slot 0 is read raw from the source, while slot 1 is read through the public getter,
		// which reads the same kind of slot. Both reads use this constructor's transaction.
		setPersistentField((int) copyFrom.getPersistentField(documentInstanceCountSlot, transaction), documentInstanceCountSlot, transaction);
		setPersistentField(copyFrom.getMaximumNumberOfDatabases(), maxNumberOfDatabasesSlot, transaction);
	}

	public int getMaximumNumberOfDatabases()
	{
		Transaction transaction = Transaction.current();
		return (int) getPersistentField(maxNumberOfDatabasesSlot, transaction);
	}

	public int getDocumentInstanceCount()
	{
		Transaction transaction = Transaction.current();
		return (int) getPersistentField(documentInstanceCountSlot, transaction);
	}

	@Override
	public PersistentLicenseFunctions9_1 createCopy()
	{
		return new PersistentLicenseFunctions9_1(this);
	}

	@Override
	public LicenseFunctions9_1 createLicenseFunctions()
	{
		Transaction transaction = Transaction.current();
		// The arguments follow the counting constructor's order: companies, full users, read-only
		// users, document instances, maximum databases, modules.
		return new LicenseFunctions9_1(getCompanyBens(), getFullUsers(), getReadOnlyUsers(), (Integer) getPersistentField(documentInstanceCountSlot, transaction), (Integer) getPersistentField(maxNumberOfDatabasesSlot, transaction), getModules());
	}

	@Override
	public LNElement getXMLElement(String nodeName)
	{
		Transaction transaction = Transaction.current();
		LNElement element = super.getXMLElement(nodeName);
		// These attribute names match the ones read by the XML constructor.
		// maximumNumberOfDatabases is always written, even when it was defaulted to 1000 on load.
		element.setAttribute("documentInstancesCount", XMLUtil.toString((int) getPersistentField(documentInstanceCountSlot, transaction)));
		element.setAttribute("maximumNumberOfDatabases", XMLUtil.toString((int) getPersistentField(maxNumberOfDatabasesSlot, transaction)));
		return element;
	}

	@Override
	public String getRegisteredModulesAsString()
	{
		// This is a plain String.replace, so every occurrence of FAST_CLOSE's text is rewritten,
		// including one inside a longer name.
		return super.getRegisteredModulesAsString().replace(LicenseModule.FAST_CLOSE.toString(), "SMART_ACCOUNTING");
	}

	// Indices below 4 belong to the superclass
	@Override
	public Object _ln_getFieldValue(int index)
	{
		try
		{
			// Indices below 4, including negative ones, go to the superclass, and passThroughState
			// rethrows its IllegalStateException unchanged. Above that, index 4 maps to case 0 and
			// index 5 to case 1. Index 6 gives case 2 and throws "wrong index: 6".
			if (index < 4)
			{
				return super._ln_getFieldValue(index);
			}
		}
		catch (IllegalStateException e)
		{
			throw passThroughState(e);
		}
		switch (index - 4)
		{
			case 0:
				return documentInstanceCount;
			case 1:
				return maxNumberOfDatabases;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public void _ln_setFieldValue(int index, Object value)
	{
		try
		{
			if (index < 4)
			{
				super._ln_setFieldValue(index, value);
				return;
			}
		}
		catch (IllegalStateException e)
		{
			throw passThroughState(e);
		}
		switch (index - 4)
		{
			case 0:
				// The value is cast to Integer and unboxed, so null throws NullPointerException
				// and any non-Integer throws ClassCastException.
				documentInstanceCount = (Integer) value;
				return;
			case 1:
				maxNumberOfDatabases = (Integer) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		// This is 4 inherited fields plus 2 own. It must stay in step with the index < 4 checks
		// and the offset + 4 in the persistent helpers.
		return 6;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		try
		{
			if (index < 4)
			{
				return super._ln_getFieldName(index);
			}
		}
		catch (IllegalStateException e)
		{
			throw passThroughState(e);
		}
		switch (index - 4)
		{
			case 0:
				return "documentInstanceCount";
			case 1:
				return "maxNumberOfDatabases";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		try
		{
			if (index < 4)
			{
				return super._ln_isSwappedField(index);
			}
		}
		catch (IllegalStateException e)
		{
			throw passThroughState(e);
		}
		switch (index - 4)
		{
			case 0:
				// Neither of this class's fields is swapped.
				return false;
			case 1:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	private Object getPersistentField(int offset, Transaction transaction)
	{
		// offset + 4 turns a slot offset into an absolute field index for the change manager.
		return _ln_getChangeManager(transaction).getFieldValue(this, offset + 4, transaction);
	}

	private void setPersistentField(Object newValue, int offset, Transaction transaction)
	{
		_ln_getChangeManager(transaction).setFieldValue(this, offset + 4, newValue, transaction);
	}

	private Object readSwapField2(int index, Transaction transaction)
	{
		// The index is shifted by the superclass field count, read at call time rather than as the
		// constant 4.
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField2(Object data, int index, Transaction transaction)
	{
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) data);
	}

	private static 
	IllegalStateException passThroughState(IllegalStateException e)
	{
		// The exception is returned as is, so callers can write throw passThroughState(e).
		return( e );
	}
}
