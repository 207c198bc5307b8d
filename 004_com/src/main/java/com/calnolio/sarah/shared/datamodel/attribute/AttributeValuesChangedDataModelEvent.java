/*
 * A data model event telling listeners that attribute values changed, and whether a localizable
 * attribute was among them.
 */
package com.calnolio.sarah.shared.datamodel.attribute;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public class AttributeValuesChangedDataModelEvent extends DataModelEvent {

	private final boolean localizableChanged;

	public AttributeValuesChangedDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, boolean localizableChanged) {
		// Passes action code 0 and no payload to the base event, so the flag is its only detail.
		super(dataModelGeneratorParameter, (byte) 0, null);
		this.localizableChanged = localizableChanged;
	}

	public boolean localizableAttributeChanged() {
		return localizableChanged;
	}

}
