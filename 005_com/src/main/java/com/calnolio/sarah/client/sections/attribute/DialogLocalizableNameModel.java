package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.lisa.locale.ModelLocaleListener;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.text.Name;
import ln.base_util.Util;

/** model for a dialog's localizable element name, holding the element name and the attribute value map
 */
public class DialogLocalizableNameModel extends PanelLocalizableNameDataModel implements ModelLocaleListener {

    private static final String ELEMENT_NAME_KEY = "elementNameKey";
    private static final String ATTRIBUTE_VALUE_MAP_KEY = "attributeValueMap";

    /**
     * Create new model for dragged dialog
     * @param type the {@link AttributableDimensionType attributable dimension type} of the gadget to which the created element will belong
     */
    public DialogLocalizableNameModel(AttributableDimensionType type) {
        // The element name lives under ELEMENT_NAME_KEY in the private panel model, which keeps
        // the name and the attribute value map in their own fields.
        super(new LocalizableNameValuesPanelModel(), ELEMENT_NAME_KEY, type);
    }

    /**
     * @return the attribute value map
     */
    public Map<String, Object> getAttributeValueMap() {
        return getContent();
    }

    /**
     * @return the key used for getting/setting value map
     */
    @Override
    public String getAttributeValueMapKey() {
        return ATTRIBUTE_VALUE_MAP_KEY;
    }

    /** the actual model for getting and setting values, with proper handling of comparison before firing change events */
    private static class LocalizableNameValuesPanelModel extends AbstractPanelModel {

        /**
         * Starts as Name.NIL, so get returns a non-null name before anything is set.
         */
        private Name name = Name.NIL;
        private Map<String, Object> attributeValues = new HashMap<>();
        private Map<String, Object> otherValues = new HashMap<>();

        @Override
        public void set(String key, Object value) {
            if (ELEMENT_NAME_KEY.equals(key)) {
                // A change event fires only when the value differs, so setting an equal name or
                // map is silent.
                if (!Util.equals(value, name)) {
                    // Any value that is not a Name fails here with a ClassCastException.
                    name = (Name)value;
                    firePropertyChange(key);
                }
            }
            else if (ATTRIBUTE_VALUE_MAP_KEY.equals(key)) {
                if (!Util.equals(value, attributeValues)) {
                    // The caller's map is stored by reference. Later changes made directly to that
                    // map fire no event.
                    attributeValues = (Map<String,Object>)value;
                    firePropertyChange(key);
                }
            }
            else {
                // put returns the previous value, or null when the key was absent. So the first
                // non-null set fires, and setting null on a missing key does not.
                Object oldValue = otherValues.put(key, value);
                if (!Util.equals(oldValue, value)) {
                    firePropertyChange(key);
                }
            }
        }

        @Override
        public Object get(String key) {
            if (ELEMENT_NAME_KEY.equals(key)) {
                return name;
            }
            else if (ATTRIBUTE_VALUE_MAP_KEY.equals(key)) {
                return attributeValues;
            }
            else {
                return otherValues.get(key);
            }
        }

    }

}
