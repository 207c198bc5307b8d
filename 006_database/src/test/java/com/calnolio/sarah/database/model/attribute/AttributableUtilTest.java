/*
 * Checks AttributableUtil's conversion by data type code: 1 text, 2 whole number, 3 floating
 * point, 4 date from a LocalDate (null gives Date.NIL), and 5 boolean. The loop checks that the
 * value converted for each code reports the same data type that getDataType gives for that code.
 * Codes 0 and 6, outside the range 1 to 5, are refused with IllegalArgumentException.
 */
package com.calnolio.sarah.database.model.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;

import ln.base_data.num.Float64;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.Date;

import org.junit.jupiter.api.Test;

/**
 * Attribute values are converted by the data type code of the attribute; each code gives the type
 * that getDataType names, and an unknown code is refused.
 */
class AttributableUtilTest
{
    @Test
    void eachCodeConvertsToItsTypeAndUnknownCodesAreRefused() throws Exception
    {
        assertEquals(VarChar.valueOf("abc"), AttributableUtil.convertToData("abc", (byte) 1));
        assertEquals(Int64.valueOf(12L), AttributableUtil.convertToData("12", (byte) 2));
        assertEquals(Float64.valueOf(2.5), AttributableUtil.convertToData("2.5", (byte) 3));
        assertEquals(Date.valueOf(2026, 12, 14), AttributableUtil.convertToData(LocalDate.of(2026, 12, 14), (byte) 4));
        assertEquals(Date.NIL, AttributableUtil.convertToData(null, (byte) 4));
        assertEquals(Bool.valueOf(true), AttributableUtil.convertToData("TRUE", (byte) 5));
        // "yes" is not read as true; only the word true in any case is.
        assertEquals(Bool.valueOf(false), AttributableUtil.convertToData("yes", (byte) 5));

        for (byte code = 1; code <= 5; code++) {
            // Code 4 takes a LocalDate rather than text; the other codes all take the string "1".
            Object sample = code == 4 ? LocalDate.of(2026, 1, 1) : "1";
            assertEquals(AttributableUtil.getDataType(code), AttributableUtil.convertToData(sample, code).getDataType());
        }
        assertThrows(IllegalArgumentException.class, () -> AttributableUtil.convertToData("1", (byte) 0));
        assertThrows(IllegalArgumentException.class, () -> AttributableUtil.getDataType((byte) 6));
    }
}
