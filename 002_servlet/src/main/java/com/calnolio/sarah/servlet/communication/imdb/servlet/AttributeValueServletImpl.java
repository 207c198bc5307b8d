/*
 * Applies a map of attribute values to one attributable object through the shared attribute value
 * model. The instance method is the servlet entry point and only converts
 * IdentifiableNotFoundException into ServerAccessException. The public static
 * doUpdateAttributeValues does the work and can be called without a servlet instance, leaving the
 * checked exception to its caller.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AttributeValueServlet;

import java.util.Map;

public class AttributeValueServletImpl extends AbstractIMDBServlet implements AttributeValueServlet {

    public void updateAttributeValues(long attributableID, Map<String, Object> updatedAttributeValues) throws ServerAccessException {
        try {
            doUpdateAttributeValues(attributableID, updatedAttributeValues);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public static void doUpdateAttributeValues(long attributableID, Map<String, Object> updatedAttributeValues) throws IdentifiableNotFoundException {
        IdentifiableManager current = IdentifiableManager.current();
        // The model is fetched by a fixed object ID from the current IdentifiableManager; if that
        // lookup fails, IdentifiableNotFoundException propagates and no values are changed.
        AttributeValueModel attributeValueModel = (AttributeValueModel) (current).getIdentifiable(SarahKeys.ObjectIDs.ATTRIBUTE_VALUE_MODEL_OID);
        attributeValueModel.updateAttributeValues(attributableID, updatedAttributeValues);
    }
}
