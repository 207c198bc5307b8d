/*
 * Supplies the attribute value data model and translates attribute value notifications into update
 * operations. generateDataModel creates an empty model and lets the attribute value model fill it.
 * modelChanged turns value changes, value removals and key renames into
 * AttributeValueDataModelUpdate operations, each queued with the event's callback. Only events
 * under AttributeValueNotificationKey are subscribed.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributeKeyChangeEvent;
import com.calnolio.sarah.database.model.attribute.AttributeModel;
import com.calnolio.sarah.database.model.attribute.AttributeValueChangeEvent;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.attribute.AttributeValueNotificationKey;
import com.calnolio.sarah.database.model.attribute.AttributeValueRemoveEvent;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;
import com.calnolio.sarah.shared.communication.datamodel.AttributeValueDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValueDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValueDataModelUpdate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AttributeValueDataModelGeneratorImpl extends AbstractModelAccessDMG<AttributeValueDataModel>
        implements AttributeValueDataModelGenerator {

    public AttributeValueDataModelGeneratorImpl() {
    }

    @Override
    protected AttributeValueDataModel generateDataModel() {
        AttributeValueModel attributeValueModel = ModelRoot.current().getAttributeValueModel();
        AttributeValueDataModel attributeValueDataModel =
                new AttributeValueDataModel(dataModelGeneratorParameter);
        attributeValueModel.initDataModel(attributeValueDataModel);
        return attributeValueDataModel;
    }

    @Override
    protected NotificationKey[] getNotificationKeys() {
        return new NotificationKey[]{AttributeValueNotificationKey.instance};
    }

    @Override
    protected AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
        return new AttributeValueDataModelUpdate(dataModelGeneratorParameter);
    }

    @Override
    public void modelChanged(ModelEvent event) {
        // The attribute model is fetched for every event. The change branch and the key-rename
        // branch use it to look up attributes by key.
        AttributeModel attributeModel = ModelRoot.current().getAttributeModel();
        if (event instanceof AttributeValueChangeEvent) {
            AttributeValueChangeEvent attributeValueChangeEvent =
                    (AttributeValueChangeEvent) event;
            Attributable attributable = attributeValueChangeEvent.getAttributable();
            // A shallow copy of the event's map is handed to the update. The raw map's keys are
            // later treated as Strings.
            Map attributeValueMap =
                    new HashMap<>(attributeValueChangeEvent.getAttributeValueMap());
            // The flag becomes true if any key has no attribute in the model, or has an attribute
            // marked model-local. Example: keys a (attribute not local) and b (no attribute) give
            // true. An empty map gives false.
            boolean isModelLocal = false;
            for (String key : (Set<String>) attributeValueMap.keySet()) {
                PersistentAttribute attribute = attributeModel.getAttribute(key);
                isModelLocal |= (attribute == null || attribute.isModelLocale());
            }
            addUpdateOperation(
                    AttributeValueDataModelUpdate.createChangeValues(attributable.getObjectID(),
                            attributeValueMap, isModelLocal), event.getEventCallback());
        } else if (event instanceof AttributeValueRemoveEvent) {
            // A removal is sent with the attributable's object ID alone.
            Attributable attributable = ((AttributeValueRemoveEvent) event).getAttributable();
            addUpdateOperation(
                    AttributeValueDataModelUpdate.createRemoveValues(attributable.getObjectID()),
                    event.getEventCallback());
        } else if (event instanceof AttributeKeyChangeEvent) {
            AttributeKeyChangeEvent attributeKeyChangeEvent = (AttributeKeyChangeEvent) event;
            // For a rename, only the new key's attribute decides the flag. The rule is the same: a
            // missing attribute or a model-local one counts as true.
            PersistentAttribute newAttribute = attributeModel.getAttribute(attributeKeyChangeEvent.getNewKey());
            addUpdateOperation(
                    AttributeValueDataModelUpdate
                            .createKeyChanged(attributeKeyChangeEvent.getOldKey(), attributeKeyChangeEvent.getNewKey(),
                                    newAttribute == null || newAttribute.isModelLocale()),
                            event.getEventCallback());
        }
    }

}
