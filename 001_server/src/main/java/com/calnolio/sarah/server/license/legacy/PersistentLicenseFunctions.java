/*
 * Stores a product line and three license counts as a persistent object and converts them to
 * LicenseFunctions for XML output. The product line is kept as its enum name and turned back with
 * valueOf on read, so renaming a constant breaks reading stored objects. The _ln_ methods expose
 * the four fields to the store by index 0 to 3.
 */
package com.calnolio.sarah.server.license.legacy;

import com.calnolio.lisa.license.legacy.LicenseFunctions;
import com.calnolio.lisa.license.legacy.LoadLicenseException;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

@Persistent public class PersistentLicenseFunctions extends DefaultPersistentObject implements DefaultObjectGraphMember
{
	private String productLine;

	private int companyBens;

	private int fullUsers;

	private int readOnlyUsers;

	/**
	 * These indices must match cases 0 to 3 in every _ln_ switch and the count of 4.
	 */
	private static int FIELD_PRODUCT_LINE = 0, FIELD_COMPANY_BENS = 1, FIELD_FULL_USERS = 2, FIELD_READ_ONLY_USERS = 3, FIELD_RESERVED = 4;

	public PersistentLicenseFunctions(LicenseFunctions.ProductLine productLine, int companyBens, int fullUsers, int readOnlyUsers)
	{
		// Stores the enum name, so getProductLine and createLicenseFunctions can restore it with
		// valueOf.
		this.productLine = productLine.name();
		this.companyBens = companyBens;
		this.fullUsers = fullUsers;
		this.readOnlyUsers = readOnlyUsers;
	}

	public PersistentLicenseFunctions(LNElement xmlElement) throws LoadLicenseException
	{
		// Parses through LicenseFunctions and keeps only the product line and the three counts; a
		// LoadLicenseException from parsing propagates.
		LicenseFunctions o = new LicenseFunctions(xmlElement);
		this.productLine = o.getProductLinePersistentName();
		this.companyBens = o.getCompanyBens();
		this.fullUsers = o.getFullRichClientUsers();
		this.readOnlyUsers = o.getReadOnlyRichClientUsers();
	}
	
	private PersistentLicenseFunctions(PersistentLicenseFunctions object)
	{
		this.productLine = object.productLine;
		this.companyBens = object.companyBens;
		this.fullUsers = object.fullUsers;
		this.readOnlyUsers = object.readOnlyUsers;
	}
	
	/**
	 * Copies field by field through the private constructor; the only thing the two objects share
	 * is the immutable productLine string.
	 */
	public PersistentLicenseFunctions createCopy()
	{
		return new PersistentLicenseFunctions(this);
	}
	
	public LicenseFunctions createLicenseFunctions()
	{
		// Builds a new LicenseFunctions on each call; valueOf throws IllegalArgumentException if
		// productLine no longer names a constant.
		return new LicenseFunctions(LicenseFunctions.ProductLine.valueOf(productLine), companyBens, fullUsers, readOnlyUsers);
	}
	
	public int getCompanyBens()
	{
		return companyBens;
	}
	
	public int getFullUsers()
	{
		return fullUsers;
	}
	
	public int getReadOnlyUsers()
	{
		return readOnlyUsers;
	}
	
	public LicenseFunctions.ProductLine getProductLine()
	{
		return LicenseFunctions.ProductLine.valueOf(productLine);
	}
	
	public LNElement getXMLElement(String xmlElementName)
	{
		// Goes through createLicenseFunctions, so the XML is always in that class's format.
		return createLicenseFunctions().getXMLElement(xmlElementName);
	}

	private Object getFieldValueViaChangeManager(int index, Transaction trans)
	{
		return _ln_getChangeManager(trans).getFieldValue(this, index + 0, trans);
	}
	
	private void setFieldValueViaChangeManager(Object value, int index, Transaction trans)
	{
		_ln_getChangeManager(trans).setFieldValue(this, index + 0, value, trans);
	}
	
	private Object readSwapField(int index, Transaction trans)
	{
		return trans.readSwapData(this, index + super._ln_getFieldCount());
	}
	
	private void writeSwapField(Object value, int index, Transaction trans)
	{
		trans.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	public Object _ln_getFieldValue(int index)
	{
		try
		{
			switch (index)
			{
				// The int fields come back boxed; this order must match _ln_setFieldValue and
				// _ln_getFieldName.
				case 0: return this.productLine;
				case 1: return this.companyBens;
				case 2: return this.fullUsers;
				case 3: return this.readOnlyUsers;
		
				// Any index outside 0 to 3 fails; the catch block only rethrows.
				default: throw new IllegalStateException("wrong index: " + index);
			}
		}
		catch (IllegalStateException exc)
		{
			throw exc;
		}
	}

	public void _ln_setFieldValue(int index, Object value)
	{
		try
		{
			switch (index)
			{
				case 0: this.productLine = (String) value;return;
				// These are unboxing casts: a value that is not an Integer throws
				// ClassCastException, and null throws NullPointerException.
				case 1: this.companyBens = (Integer) value;return;
				case 2: this.fullUsers = (Integer) value;return;
				case 3: this.readOnlyUsers = (Integer) value;return;
		
				default: throw new IllegalStateException("wrong index: " + index);
			}
		}
		catch (IllegalStateException exc)
		{
			throw exc;
		}
	}

	/**
	 * Counts only this class's own fields, the four at indices 0 to 3.
	 */
	@Override
	public int _ln_getFieldCount()
	{
		return 4;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		try
		{
			switch (index)
			{
				case 0: return "productLine";
				case 1: return "companyBens";
				case 2: return "fullUsers";
				case 3: return "readOnlyUsers";

				default: throw new IllegalStateException("wrong index: " + index);
			}
		}
		catch (IllegalStateException exc)
		{
			throw exc;
		}
	}

	/**
	 * All four fields are stored directly, and none of them is swapped out.
	 */
	public boolean _ln_isSwappedField(int index)
	{
		try
		{
			switch (index)
			{
				case 0: return false;
				case 1: return false;
				case 2: return false;
				case 3: return false;

				default: throw new IllegalStateException("wrong index: " + index);
			}
		}
		catch (IllegalStateException exc)
		{
			throw exc;
		}
	}

	/**
	 * These constructors pass the store's construction data to the superclass and set no fields
	 * here.
	 */
	public PersistentLicenseFunctions(LogConstructorElement l)
	{
		super(l);
	}
	
	public PersistentLicenseFunctions(InstanceConstructorElement c)
	{
		super(c);
	}
}
