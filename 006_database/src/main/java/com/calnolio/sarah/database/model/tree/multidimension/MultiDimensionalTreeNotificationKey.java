/*
 * A notification key made of an object ID and a map from each tree dimension to an element ID. It
 * can be built from a generator parameter or from an explicit map, which is copied into the key's
 * own map. Two keys are equal only if they have the same class, equal base keys and equal
 * dimension maps.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.misc.DimensionsDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiDimensionalTreeNotificationKey extends ObjectNotificationKey
{
    
    private final Map<TreeDimension, Long> dimensionElements = new HashMap<>();
    
    public MultiDimensionalTreeNotificationKey(DimensionsDataModelGeneratorParameter parameter)
    {
        super(parameter.getObjectID());
        // The parameter's dimension set is cast through a raw Set, so its elements are assumed to
        // be TreeDimensions.
        for (TreeDimension treeDimension : (Set<TreeDimension>) (Set) parameter.getDimensions())
        {
            dimensionElements.put(treeDimension, parameter.getDimensionElement(treeDimension));
        }
    }
    
    public MultiDimensionalTreeNotificationKey(long objectID, Map<TreeDimension, Long> dimensionElements)
    {
        super(objectID);
        this.dimensionElements.putAll(dimensionElements);
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }
        
        if(!super.equals(o))
        {
            return false;
        }
        
        MultiDimensionalTreeNotificationKey that = (MultiDimensionalTreeNotificationKey) o;
        
        // Map equality ignores order, so two keys with the same dimension-to-element pairs match
        // whatever order they were added in.
        return dimensionElements.equals(that.dimensionElements);
    }
    
    @Override
    public int hashCode()
    {
        // Combines the base hash with the map hash in the usual 31-multiplier way, consistent with
        // equals.
        return 31 * super.hashCode() + dimensionElements.hashCode();
    }
    
}
