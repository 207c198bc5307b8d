/*
 * Adapts the localizable name field model to the attributes of one dimension type, offering the
 * element name plus each model-locale attribute as a selectable key. After activate, the client
 * model locale manager calls modelLocaleChanged on a locale change, which is passed on as
 * fireLocaleChange; deactivate stops this.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.locale.ModelLocaleListener;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.panelwidgets.AbstractLocalizableFieldModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.text.NameData;

/** 
 * Localizable model for a PanelField object.
 * 
 */
public class PanelLocalizableNameDataModel extends AbstractLocalizableFieldModel<NameData> implements ModelLocaleListener {

	/** A set of keys to Attributes that are not editable . */
	private final Set<String> nonEditableKeys;

	/** The Attribute dimension type .*/
	private final AttributableDimensionType dimensionType;

	/** Creates a Model object.
	 * @param model is the PanelModel.
	 * @param key is the key of the Attribute.
	 * @param dimensionType is the dimension type of the attributes.
	 * 
	 */
	public PanelLocalizableNameDataModel(
			final PanelModel model, 
			final String key, 
			final AttributableDimensionType dimensionType) {
		super(model, key);
		this.dimensionType = dimensionType;
		// Starts empty, so isAttributeEditable returns true for every key until keys are added.
		nonEditableKeys = new HashSet<>();
	}
	
	/**
	 * The cast reaches addListener on the client manager and throws ClassCastException if another
	 * manager instance is installed.
	 */
	public void activate() {
		((SarahClientModelLocaleManager)ModelLocaleManager.getInstance()).addListener(this);
	}
	
	public void deactivate() {
		((SarahClientModelLocaleManager)ModelLocaleManager.getInstance()).removeListener(this);
	}

	public String getAttributeValueMapKey() {
		return "attributeValueMap";
	}

	public List<String> getAttributeKeys() {
		List<AttributeNode> attrs = DataModelAccess.get(AttributeDataModelGenerator.class)
				.getAttributes(dimensionType);
		// Sized for the name key plus all attributes, though only model-locale ones are kept; e.g.
		// three attributes with one model locale yield just the name key and that attribute's key.
		List<String> result = new ArrayList<>(attrs.size() + 1);
		result.add(elementNameKey);
		for (AttributeNode an : attrs) {
			if (an.isModelLocale()) {
				result.add(an.getKey());
			}
		}
		return result;
	}

	public Object getAttribute(final String key) {
		// The element name key is tested first, so an attribute with the same key is never
		// returned.
		if (key.equals(elementNameKey)) {
			return elementNameNode;
		}
		List<AttributeNode> attrs = DataModelAccess.get(AttributeDataModelGenerator.class)
				.getAttributes(dimensionType);
		for (AttributeNode nodeModel : attrs) {
			if(nodeModel.getKey().equals(key)) {
				return nodeModel;
			}
		}
		// A key outside this dimension's attributes throws instead of returning null.
		throw new RuntimeException("No Attribute can be found for the input key[" + key + "]");
	}

	public boolean isAttributeEditable(final String key) {
		return !nonEditableKeys.contains(key);
	}

	public boolean isElementNameEditable() {
		return isAttributeEditable(elementNameKey);
	}

	/**
	 * Delegates to the manager's current key, so the selection follows the shared model locale.
	 */
	public String getCurrentAttributeKey() {
		return ModelLocaleManager.getInstance().getKey();
	}

	@Override
	public void modelLocaleChanged() {
		this.fireLocaleChange();
	}
}
