package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

/**
 * Servlet for setting attribute values specified by an attribute name.
 *
 */
@Servlet(1657)
public interface AttributeValueServlet extends PackagedResponseServlet {

    /**
     * Sets several attributes of one attributable in a single call. Map keys are attribute names and
     * values are plain Object, so nothing here ties a value's type to its attribute.
     */
    @Update
    @MethodKey(1658)
    void updateAttributeValues(long attributableID, Map<String, Object> namesToValues) throws ServerAccessException;
}
