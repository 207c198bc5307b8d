/*
 * Collects the model locales known to the attribute data model into an array, with the global node
 * first so that callers can use index 0 as the fallback.
 */
package com.calnolio.sarah.client.locale;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocaleUtil
{
    private LocaleUtil()
    {
       // Throwing here stops instantiation even through reflection, because the class only offers
       // a static helper.
       throw new AssertionError("snh: Don't use");
    }

    public static AttributeNode[] getAllModelLocales() 
    {
        List<AttributeNode> locales = new ArrayList<>();
        // Global is added before any attribute, so it sits at index 0 and the result is never
        // empty, even when no attribute is a model locale.
        locales.add(AttributeNode.GLOBAL_NODE);

        AttributeDataModel attributeModel = DataModelAccess.get(AttributeDataModelGenerator.class);
        Iterator<AttributeNode> attributeIter = attributeModel.getAllAttributes();
        while (attributeIter.hasNext()) 
        {
            AttributeNode attributeNode = attributeIter.next();
            // Attributes that are not model locales are skipped, and the rest keep the model
            // iterator's order.
            if (attributeNode.isModelLocale()) 
            {
                locales.add(attributeNode);
            }
        }
        return locales.toArray(new AttributeNode[0]);
    }
}
