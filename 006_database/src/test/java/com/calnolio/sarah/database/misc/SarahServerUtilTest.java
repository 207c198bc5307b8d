/*
 * Checks the two readers of object ID lists in SarahServerUtil. The comma-separated reader gives
 * an empty list for null and for an empty string, accepts one trailing comma, and throws
 * NumberFormatException for a blank after a comma or for a leading comma. The XML reader takes the
 * oid attribute of the ExtentObject children only, in document order.
 */
package com.calnolio.sarah.database.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * Object id lists as they are stored: comma separated in a search condition, ExtentObject
 * children in XML.
 */
class SarahServerUtilTest
{
    @Test
    void commaSeparatedOidsAreReadStrictly()
    {
        assertEquals(List.of(), SarahServerUtil.getOIDListFromCommaSeparatedOIDString(null));
        assertEquals(List.of(), SarahServerUtil.getOIDListFromCommaSeparatedOIDString(""));
        assertEquals(List.of(5L, 7L), SarahServerUtil.getOIDListFromCommaSeparatedOIDString("5,7"));
        // The trailing comma adds no element, while the leading comma in the last case does throw,
        // so the two ends of the string are treated differently.
        assertEquals(List.of(5L, 7L), SarahServerUtil.getOIDListFromCommaSeparatedOIDString("5,7,"));
        assertThrows(NumberFormatException.class, () -> SarahServerUtil.getOIDListFromCommaSeparatedOIDString("5, 7"));
        assertThrows(NumberFormatException.class, () -> SarahServerUtil.getOIDListFromCommaSeparatedOIDString(",5"));
    }

    @Test
    void onlyExtentObjectChildrenAreReadInTheirOrder()
    {
        LNElement xml = new LNElement("Extent");
        xml.addChild(new LNElement("ExtentObject").setAttribute("oid", "30"));
        // This child has an oid but a different element name, so 99 must not appear in the result.
        xml.addChild(new LNElement("Other").setAttribute("oid", "99"));
        xml.addChild(new LNElement("ExtentObject").setAttribute("oid", "10"));
        assertArrayEquals(new long[] { 30L, 10L }, SarahServerUtil.getElementOIDListFromXML(xml));
    }
}
