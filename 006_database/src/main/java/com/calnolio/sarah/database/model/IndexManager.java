/*
 * Keeps the model's persistent lookup indices together. These are class indices for task configs
 * and font resources, key indices over attribute value maps and legacy license nodes, a
 * multi-value app index, and unique indices mapping activation code, serial id and case ID to
 * License11Node. Callers reach the instance held by the current ModelRoot through current(), then
 * read or update the index objects that the getters return. The _ln_ methods expose the nine
 * fields to the persistence layer by numeric id, so the id chain, every switch and the field count
 * must stay in the same order.
 */
package com.calnolio.sarah.database.model;

import com.calnolio.sarah.database.apps.PersistentApp;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.PersistentAttributeValueMap;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignFontResource;
import com.calnolio.sarah.database.model.license.legacy.ActivatableLicenseNode;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode;
import com.calnolio.sarah.database.model.license.license11.License11Node;
import com.calnolio.sarah.database.task.LNInternalTaskConfig;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.indices.ClassIndex;
import ln.imdb.persistent.indices.ListChangeListBasedSingleKeyIndex;
import ln.imdb.persistent.indices.MapBasedUniqueSingleKeyIndex;
import ln.imdb.persistent.indices.MapChangeListBasedSingleKeyIndex;
import ln.imdb.persistent.indices.MultiValueMapBasedUniqueSingleKeyIndex;
import ln.imdb.persistent.indices.SingleKeyIndex;
import ln.imdb.persistent.indices.UniqueSingleKeyIndex;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

@Persistent
public final class IndexManager
extends DefaultPersistentObject implements DefaultObjectGraphMember{
	
	/**
	 * Delegates to ModelRoot.current(), so every caller working against the same current root
	 * shares one set of indices.
	 */
	public static IndexManager current(){
		return ModelRoot.current().getIndexManager();
	}
	
	private ClassIndex<LNInternalTaskConfig> internalTaskConfigClassIndex;
	private SingleKeyIndex<Attributable,PersistentAttributeValueMap> persistentAttributeValueMapIndex;
	/**
	 * Keyed by the serialID property of LicenseNode, as set in the constructor; the activatable
	 * index below uses the same key on ActivatableLicenseNode.
	 */
	private SingleKeyIndex<String,LicenseNode> licenseNodeIndex;
	private SingleKeyIndex<String,ActivatableLicenseNode> activatableLicenseNodeClassIndex;
	private ClassIndex<CorporateDesignFontResource> corporateDesignFontResourceClassIndex;
	private MultiValueMapBasedUniqueSingleKeyIndex<Int32,PersistentApp> appIndex;
	/**
	 * The three License11Node indices are unique per key, each reading its key from the property
	 * named in the constructor: activationCode, serialId and caseID.
	 */
	private MapBasedUniqueSingleKeyIndex<Text,License11Node> activationCodeToLicenseIndex;
	private UniqueSingleKeyIndex<Text,License11Node> serialIdToLicenseIndex;
	private MapBasedUniqueSingleKeyIndex<UUID,License11Node> caseIDToLicenseIndex;
	
	/**
	 * Builds every index empty. The keyed indices receive the indexed class and the property name
	 * to read the key from, while ClassIndex and the app index receive neither; dropping a line
	 * here leaves that field null on new instances.
	 */
	protected IndexManager() {
		internalTaskConfigClassIndex = new ClassIndex();
		persistentAttributeValueMapIndex = new MapChangeListBasedSingleKeyIndex(PersistentAttributeValueMap.class,
																				"attributable");
		licenseNodeIndex = new ListChangeListBasedSingleKeyIndex(LicenseNode.class,
																"serialID");
		activatableLicenseNodeClassIndex = new ListChangeListBasedSingleKeyIndex(ActivatableLicenseNode.class,
																				 "serialID");
		corporateDesignFontResourceClassIndex = new ClassIndex();
		appIndex = new MultiValueMapBasedUniqueSingleKeyIndex();
		activationCodeToLicenseIndex = new MapBasedUniqueSingleKeyIndex(License11Node.class,
																		"activationCode");
		serialIdToLicenseIndex = new MapBasedUniqueSingleKeyIndex(License11Node.class,
																  "serialId");
		caseIDToLicenseIndex = new MapBasedUniqueSingleKeyIndex(License11Node.class,
																"caseID");
	}
	
	/**
	 * Each getter returns the live index object itself, not a copy, so changes made through it
	 * alter the shared index.
	 */
	public ClassIndex<LNInternalTaskConfig> getLNinternalTaskConfigClassIndex(){
		return internalTaskConfigClassIndex;
	}
	
	public SingleKeyIndex<Attributable,PersistentAttributeValueMap> getPersistentAttributeValueMapIndex(){
		return persistentAttributeValueMapIndex;
	}
	
	public SingleKeyIndex<String,ActivatableLicenseNode> getActivatableLicenseNodeClassIndex(){
		return activatableLicenseNodeClassIndex;
	}
	
	public SingleKeyIndex<String,LicenseNode> getLicenseNodeIndex(){
		return licenseNodeIndex;
	}
	
	public ClassIndex<CorporateDesignFontResource> getCorporateDesignFontResourceClassIndex(){
		return corporateDesignFontResourceClassIndex;
	}
	
	public MultiValueMapBasedUniqueSingleKeyIndex<Int32,PersistentApp> getAppIndex(){
		return appIndex;
	}
	
	public MapBasedUniqueSingleKeyIndex<Text,License11Node> getActivationCodeToLicenseIndex() {
		return activationCodeToLicenseIndex;
	}
	
	public UniqueSingleKeyIndex<Text, License11Node> getSerialIdToLicenseIndex() {
		return serialIdToLicenseIndex;
	}
	
	public MapBasedUniqueSingleKeyIndex<UUID, License11Node> getCaseIDToLicenseIndex() {
		return caseIDToLicenseIndex;
	}

	//IMDB genereated code
	//################ Do not change this code ################
	private static	int internalTaskConfigFieldId = 0;
	/**
	 * Each id is its predecessor plus one, giving 0 to 8 in field order; fieldIndexLimit ends as
	 * caseIdFieldId 8 + 1 = 9. A new field needs a link in this chain and a matching case in each
	 * switch below.
	 */
	private static	int attributeValueMapFieldId = internalTaskConfigFieldId + 1;
	private static	int licenseNodeFieldId = attributeValueMapFieldId + 1;
	private static	int activatableLicenseNodeFieldId = licenseNodeFieldId + 1;
	private static	int corporateDesignFontResourceFieldId = activatableLicenseNodeFieldId + 1;
	private static int appFieldId = corporateDesignFontResourceFieldId + 1;
	private static int activationCodeFieldId = appFieldId + 1;
	private static int serialIdFieldId = activationCodeFieldId + 1;
	private static int caseIdFieldId = serialIdFieldId + 1;
	private static	int fieldIndexLimit = caseIdFieldId + 1;

	@Override
	public Object _ln_getFieldValue(int i) {
		try {
			// Ids map to fields in the same order as the chain above; an id outside 0 to 8, such
			// as 9 or -1, reaches default and throws IllegalStateException.
			switch (i) {
			case 0:
				return this.internalTaskConfigClassIndex;
			case 1:
				return this.persistentAttributeValueMapIndex;
			case 2:
				return this.licenseNodeIndex;
			case 3:
				return this.activatableLicenseNodeClassIndex;
			case 4:
				return this.corporateDesignFontResourceClassIndex;
			case 5:
				return this.appIndex;
			case 6:
				return this.activationCodeToLicenseIndex;
			case 7:
				return this.serialIdToLicenseIndex;
			case 8:
				return this.caseIDToLicenseIndex;
			default:
				throw new IllegalStateException("wrong index: " + i);
			}
		}
		catch(IllegalStateException e) {
		    // passThroughException hands back the same instance, so callers see the exception from
		    // the default case unchanged.
		    throw passThroughException(e);
		}
	}

	@Override
	public void _ln_setFieldValue(int i,Object par) {
		try {
			switch (i) {
			case 0:
				// The casts use raw types, so a value of the wrong class fails with
				// ClassCastException, which the IllegalStateException catch does not intercept.
				this.internalTaskConfigClassIndex = (ClassIndex)par;
				break;
			case 1:
				this.persistentAttributeValueMapIndex = (SingleKeyIndex)par;
				break;
			case 2:
				this.licenseNodeIndex = (SingleKeyIndex)par;
				break;
			case 3:
				this.activatableLicenseNodeClassIndex = (SingleKeyIndex)par;
				break;
			case 4:
				this.corporateDesignFontResourceClassIndex = (ClassIndex)par;
				break;
			case 5:
				this.appIndex = (MultiValueMapBasedUniqueSingleKeyIndex)par;
				break;
			case 6:
				this.activationCodeToLicenseIndex = (MapBasedUniqueSingleKeyIndex)par;
				break;
			case 7:
				this.serialIdToLicenseIndex = (UniqueSingleKeyIndex)par;
				break;
			case 8:
				this.caseIDToLicenseIndex = (MapBasedUniqueSingleKeyIndex)par;
				break;	
			default:
				throw new IllegalStateException("wrong index: " + i);
			}
		}
		catch(IllegalStateException e) {
		    throw passThroughException(e);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// Reports 9, the count of this class's own fields; the swap helpers below offset by the
		// superclass count instead.
		return fieldIndexLimit;
	}
	
	
	@Override
	public String _ln_getFieldName(int i) {
		try {
			// Names follow the same id order as the getter and setter switches.
			switch (i) {
			case 0:
				return "internalTaskConfigClassIndex";
			case 1:
				return "persistentAttributeValueMapIndex";
			case 2:
				return "licenseNodeClassIndex";
			case 3:
				return "activatableLicenseNodeClassIndex";
			case 4:
				return "corporateDesignFontResourceClassIndex";
			case 5:
				return "appIndex";
			case 6:
				return "activationCodeToLicenseIndex";
			case 7:
				return "serialIdToLicenseIndex";
			case 8:
				return "caseIDToLicenseIndex";
			default:
				throw new IllegalStateException("wrong index: " + i);
			}
		}
		catch(IllegalStateException e) {
		    throw passThroughException(e);
	    }
	}

	@Override
	public boolean _ln_isSwappedField(int i) {
		try {
			// Every id from 0 to 8 answers false, so none of these fields is kept in swap storage;
			// other ids still throw.
			switch (i) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			case 3:
				return false;
			case 4:
				return false;
			case 5:
				return false;
			case 6:
				return false;
			case 7:
				return false;
			case 8:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + i);
			}
		}
		catch(IllegalStateException e) {
		    throw passThroughException(e);
		}
	}

	private Object readFieldValue(int i, Transaction txn) {
		// Uses the id directly as the change manager's slot, with no offset.
		return this._ln_getChangeManager(txn).getFieldValue(this, i + 0, txn);
	}

	private void writeFieldValue(Object value, int i, Transaction txn) {
		this._ln_getChangeManager(txn).setFieldValue(this, i + 0, value, txn);
	}

	private Object readSwapValue(int i, Transaction txn) {
		// Swap slots sit after the superclass's fields: with a superclass count of, say, 3, id 2
		// maps to slot 5.
		return txn.readSwapData(this, i + super._ln_getFieldCount());
	}

	private void writeSwapValue(Object value, int i, Transaction txn) {
		// The value is cast to Data, so a non-Data value throws ClassCastException here.
		txn.writeSwapData(this, i + super._ln_getFieldCount(), (Data)value);
	}


	/**
	 * Unlike the no-arg constructor, this one and the next build no indices; the fields stay null
	 * until set, for example through _ln_setFieldValue.
	 */
	public IndexManager(LogConstructorElement e) {
		super(e);
	}
	
	public IndexManager(InstanceConstructorElement persistentContext) {
		super(persistentContext);
	}
	
	private static IllegalStateException passThroughException(IllegalStateException e) {
		// Returns its argument unchanged, so each catch block rethrows the original exception.
		return e;
	}
	//################ End of generated code ################
	
}
