package com.calnolio.sarah.database.model.attribute.rqlsearch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A search by name and attributes checks each name match against its attribute values; an object
 * without stored attribute values (a null map) does not match, and the search goes on.
 */
class AttributesSearchModeTest
{
    @Test
    void anObjectWithoutAttributeValuesDoesNotMatch()
    {
        Map<String, Object> search = Map.of("Farbe", "rot");
        assertFalse(AttributesSearchMode.PART_OF.verify(null, search));
        assertTrue(AttributesSearchMode.PART_OF.verify(Map.of("Farbe", "rot", "Größe", 3L), search));
    }
}
