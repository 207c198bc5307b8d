package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Text;

/**
 * Edits the values of the attributes of one dimension type for the element of a section model. The values are kept
 * in the model's "attributeValueMap" under the attribute keys; attributes that localize the element's name (model
 * locales) are edited elsewhere and left out here.
 */
final class AttributeEditPanel extends FormPanel
{
   private static final String ATTRIBUTE_VALUE_MAP_KEY = "attributeValueMap";

   /**
    * The value fields by attribute key, in the order of the attribute model.
    */
   private final Map<String, StringField> fields = new LinkedHashMap<>();

   private final PropertyChangeListener modelListener = event -> loadValues();

   private DPSectionModel model;

   private AttributableDimensionType dimensionType;

   private boolean usable = true;

   /**
    * Set while the fields are filled from the model, so the filling is not written back.
    */
   private boolean loading;

   AttributeEditPanel()
   {
      super(true);
   }

   /**
    * Ties the panel to the section model and the dimension type whose attributes it shows.
    */
   void init(DPSectionModel model, AttributableDimensionType dimensionType)
   {
      this.model = model;
      this.dimensionType = dimensionType;
   }

   /**
    * Builds a field for every attribute of the dimension type and shows the values of the current element.
    */
   void activate()
   {
      buildFields();
      loadValues();
      model.getPropertyChangeFacade().addPropertyChangeListener(ATTRIBUTE_VALUE_MAP_KEY, modelListener);
   }

   void deactivate()
   {
      model.getPropertyChangeFacade().removePropertyChangeListener(ATTRIBUTE_VALUE_MAP_KEY, modelListener);
   }

   /**
    * @return whether the dimension type has attributes to edit.
    */
   boolean hasContent()
   {
      return !fields.isEmpty();
   }

   @Override
   public void setUsable(boolean usable)
   {
      super.setUsable(usable);
      this.usable = usable;
      fields.values().forEach(field -> field.setUsable(usable));
   }

   private void buildFields()
   {
      removeAll();
      fields.clear();
      AttributeDataModel attributeModel = DataModelAccess.get(AttributeDataModelGenerator.class);
      List<AttributeNode> attributes = new ArrayList<>(attributeModel.getAttributes(dimensionType));
      int row = 0;
      for (AttributeNode attribute : attributes)
      {
         if (attribute.isModelLocale())
         {
            continue;
         }
         String key = attribute.getKey();
         StringField field = new StringField();
         field.setUsable(usable);
         field.addPropertyChangeListener("value", event -> storeValue(key, (String) event.getNewValue()));
         add(0, row, 1, 1, LNLabel.createCaption(Text.safeValueOf(attribute.getName() + ":")));
         add(1, row, 1, 1, field, FormAlignment.HORIZONTAL_FILL);
         fields.put(key, field);
         row++;
      }
      revalidate();
      repaint();
   }

   private void loadValues()
   {
      Map<?, ?> values = (Map<?, ?>) model.get(ATTRIBUTE_VALUE_MAP_KEY);
      loading = true;
      try
      {
         fields.forEach((key, field) -> {
            Object value = values == null ? null : values.get(key);
            field.setStringValue(value == null ? "" : value.toString());
         });
      }
      finally
      {
         loading = false;
      }
   }

   /**
    * Writes the value into a copy of the model's map, so the model reports the change.
    */
   @SuppressWarnings("unchecked")
   private void storeValue(String key, String value)
   {
      if (loading)
      {
         return;
      }
      Map<?, ?> values = (Map<?, ?>) model.get(ATTRIBUTE_VALUE_MAP_KEY);
      Map<String, Object> newValues = values == null ? new HashMap<>() : new HashMap<>((Map<String, Object>) values);
      if (value == null || value.isEmpty())
      {
         newValues.remove(key);
      }
      else
      {
         newValues.put(key, value);
      }
      model.set(ATTRIBUTE_VALUE_MAP_KEY, newValues);
   }
}
