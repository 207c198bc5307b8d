/*
 * Keeps the owner's object ID and a long name from construction. When execute runs, it stores that
 * name under the "long_name" key through the current model root's attribute value model.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.database.model.ModelRoot;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a longName Attribute to an Import Element's Attributes
 */
class XMLImportLongNameFinalizer implements XMLImportFinalizer.Finalizer
{
    private long objectId;
    private String longName;

    XMLImportLongNameFinalizer(Attributable owner, String longName)
    {
        // Only the numeric ID is kept. The later update addresses the object by ID and does not
        // hold a reference to the owner.
        objectId = owner.getObjectID();
        this.longName = longName;
    }

    @Override
    public void execute()
    {
        final AttributeValueModel avm = ModelRoot.current().getAttributeValueModel();
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("long_name", longName);
        avm.updateAttributeValues(objectId, attributes);
    }
}
