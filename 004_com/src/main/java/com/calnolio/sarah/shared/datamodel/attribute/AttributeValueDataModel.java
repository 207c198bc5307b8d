package com.calnolio.sarah.shared.datamodel.attribute;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModel;

import java.util.HashMap;
import java.util.Map;

public class AttributeValueDataModel extends AbstractDataModel {

	/**
	 * Values per row element object ID, keyed by attribute key. setValues stores the given map
	 * itself, so attributeKeyChanged changes that map in place.
	 */
	private final Map<Long, Map<String, Object>> valuesByObjectID = new HashMap<Long, Map<String, Object>>();

	public AttributeValueDataModel(DataModelGeneratorParameter generatorParameter) {
		super(generatorParameter);
	}

	public void setValues(long objectID, Map<String, Object> values) {
		valuesByObjectID.put(objectID, values);
	}

	public void removeValues(long objectID) {
		valuesByObjectID.remove(objectID);
	}

	/**
	 * This method can be used if the key of an Attribute is modified
	 * and thus all existing values with values for this attribute have to be provided with that new key 
	 */
	public void attributeKeyChanged(String oldKey, String newKey) {
		for (Map<String, Object> values : valuesByObjectID.values()) {
			for (Map.Entry<String, Object> valueEntry : values.entrySet()) {
					if (valueEntry.getKey().equals(oldKey)) {
						// Leaving the loop right after changing the map avoids iterating further
						// over an entry set whose map was modified.
						values.remove(valueEntry.getKey());
						values.put(newKey, valueEntry.getValue());
						//there should only be one Value for an Attribute
						break;	
					}
				}
			}
	}	

	/**
	 * returns the object for the given attribute key and row element object ID.
	 * 
	 * @param objectID
	 *            rowElementObjectID
	 * @param attributeKey
	 *            the attribute key
	 * @return the object or {@code null} if there is no value for this rowElementObjectID and atribute key
	 */
	public Object getValueOrNull(long objectID, String attributeKey) {
		Map<String, Object> map = valuesByObjectID.get(objectID);
		return map == null ? null : map.get(attributeKey);
	}

	/**
	 * Returns a copy, empty when nothing is stored, so callers may change it freely.
	 */
	public Map<String, Object> getValueMap(long objectID) {
		Map<String, Object> out = new HashMap<String, Object>();
		Map<String, Object> storedValues = valuesByObjectID.get(objectID);
		if (storedValues != null) {
			out.putAll(storedValues);
		}
		return out;
	}
}
