/*
 * Declares the four fields of a lock resource as constants, each with a name, a data type and
 * separate requirements for update and read. Create and execute are forbidden for every entry,
 * none is an array, and none has legacy names. The content value type is rebuilt from the name and
 * data type on each call, so entries hold no shared mutable state.
 */
package com.calnolio.sarah.servlet.web.res.lock;

import java.util.Collections;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.period.TimeMS;

import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;

import org.jetbrains.annotations.Nullable;

public class LockResourceDataStructureEntry implements DataStructureEntry{
	
	/**
	 * The lock key is the only entry a client may send: it is optional on update and forbidden on
	 * read.
	 */
	public static final LockResourceDataStructureEntry LOCK_KEY = new LockResourceDataStructureEntry("lockKey", "", "", OperationRequirement.OPTIONAL, OperationRequirement.FORBIDDEN, "", (DataType) Text.TYPE);
	/**
	 * User, lock count and lock timeout are the reverse of the key: forbidden on update and
	 * required on read, so they only appear in responses. The descriptions and examples of all
	 * four entries are empty strings.
	 */
	public static final LockResourceDataStructureEntry USER = new LockResourceDataStructureEntry("user", "", "", OperationRequirement.FORBIDDEN, OperationRequirement.OBLIGATION, "", (DataType) Identifier.TYPE);
	public static final LockResourceDataStructureEntry LOCK_COUNT = new LockResourceDataStructureEntry("lockCount", "", "", OperationRequirement.FORBIDDEN, OperationRequirement.OBLIGATION, "", (DataType) Int32.TYPE);
	public static final LockResourceDataStructureEntry LOCK_TIMEOUT = new LockResourceDataStructureEntry("lockTimeout", "", "", OperationRequirement.FORBIDDEN, OperationRequirement.OBLIGATION, "", (DataType) TimeMS.TYPE);

	private final String name;
	private final String shortDescription;
	private final String longDescription;
	private final OperationRequirement updateRequirement;
	private final OperationRequirement readRequirement;
	private final String example;
	private final DataType dataType;
	
	/**
	 * The constructor is private, so the four constants are the only instances; note that the
	 * update requirement comes before the read requirement in the parameter order, which is easy
	 * to swap by mistake.
	 */
	private LockResourceDataStructureEntry(String name, String shortDescription, String longDescription, OperationRequirement updateRequirement, OperationRequirement readRequirement, String example, DataType dataType){
		this.name = name;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.updateRequirement = updateRequirement;
		this.readRequirement = readRequirement;
		this.example = example;
		this.dataType = dataType;
	}
	
	@Override
	public String getCurrentName() {
		return name;
	}

	public List<String> getLegacyNames() {
		return Collections.emptyList();
	}

	@Nullable
	@Override
	public ContentValueType getContentValueType() {
		// Pairs the entry name with its data type, for example "lockCount" with Int32.TYPE.
		return new DataTypeContentValueType(Name.valueOf(name), dataType);
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	@Override
	public boolean isArray() {
		return false;
	}

	public OperationRequirement getExecuteOperationRequirement() {
		return OperationRequirement.FORBIDDEN;
	}

	public OperationRequirement getCreateOperationRequirement() {
		return OperationRequirement.FORBIDDEN;
	}

	@Override
	public OperationRequirement getReadOperationRequirement() {
		return this.readRequirement;
	}

	public OperationRequirement getUpdateOperationRequirement() {
		return this.updateRequirement;
	}

	public String getExample() {
		return example;
	}

}
