/*
 * Creates and applies operations that change an AttributeValueDataModel, which holds attribute
 * values per object ID. Factories set an action code and the fields it needs. update calls
 * setValues, removeValues or attributeKeyChanged on the model and answers with an
 * AttributeValuesChangedDataModelEvent that carries the localizableChanged flag.
 * getSingleDataModelEvent returns a total refresh, whatever events it is given.
 */
package com.calnolio.sarah.shared.datamodel.attribute;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import java.util.List;
import java.util.Map;

public class AttributeValueDataModelUpdate extends AbstractDataModelUpdate {

	private static final byte ACTION_NONE = 0;

	public static final byte VALUES_CHANGED = 30;
	public static final byte VALUES_REMOVED = 31;
	public static final byte KEY_CHANGED = 32;

	/**
	 * The map is handed to the model as given and replaces all values stored for that object ID;
	 * it is not merged with them.
	 */
	public static UpdateOperation createChangeValues(long objectID, Map<String, Object> values, boolean localizableChanged) {
		AttributeValueUpdateOperation op = new AttributeValueUpdateOperation();
		op.actionType = VALUES_CHANGED;
		op.objectID = objectID;
		op.values = values;
		op.localizableChanged = localizableChanged;
		return op;
	}

	/**
	 * The localizableChanged flag is left at false, so a removal's event never reports a
	 * localizable change.
	 */
	public static UpdateOperation createRemoveValues(long objectID) {
		AttributeValueUpdateOperation op = new AttributeValueUpdateOperation();
		op.actionType = VALUES_REMOVED;
		op.objectID = objectID;
		return op;
	}
	
	/**
	 * A key change is applied to the values of every object ID, so no object ID is set.
	 */
	public static UpdateOperation createKeyChanged(String oldKey, String newKey, boolean localizableChanged) {
		AttributeValueUpdateOperation op = new AttributeValueUpdateOperation();
		op.actionType = KEY_CHANGED;
		op.oldKey = oldKey;
		op.newKey = newKey;
		op.localizableChanged = localizableChanged;
		return op;
	}

	public AttributeValueDataModelUpdate(DataModelGeneratorParameter generatorParameter) {
		super(generatorParameter);
	}

	protected DataModelEvent getSingleDataModelEvent(List events) {
		return new TreeDataModelEvent(getDataModelKey(), DataModelEvent.TOTAL_REFRESH, null, -1, null);
	}

	private static class AttributeValueUpdateOperation implements UpdateOperation {

		private byte actionType;

		private long objectID;
		
		private Map<String, Object> values;
		
		private String oldKey;
		private String newKey;
		
		private boolean localizableChanged;

		public DataModelEvent update(DataModel model) {

			AttributeValueDataModel attributeValueDataModel = (AttributeValueDataModel) model;

			switch (actionType) {

				// Every branch answers with the same event type; only the carried flag differs.
				case VALUES_CHANGED:{
					attributeValueDataModel.setValues(objectID, values);
					return new AttributeValuesChangedDataModelEvent(attributeValueDataModel.getDataModelGeneratorParameter(), localizableChanged);				
				}
				
				case VALUES_REMOVED:{
					attributeValueDataModel.removeValues(objectID);
					return new AttributeValuesChangedDataModelEvent(attributeValueDataModel.getDataModelGeneratorParameter(), localizableChanged);					
				}
				
				case KEY_CHANGED:{
					attributeValueDataModel.attributeKeyChanged(oldKey, newKey);
					return new AttributeValuesChangedDataModelEvent(attributeValueDataModel.getDataModelGeneratorParameter(), localizableChanged);										
				}

				default:{
					// Codes that no factory sets, including ACTION_NONE, end here.
					throw new IllegalArgumentException("wrong actionType = " + actionType);
				}

			}

		}

	}


}
