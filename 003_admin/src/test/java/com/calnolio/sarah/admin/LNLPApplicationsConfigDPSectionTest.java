/*
 * Reads the private static serverNameValidator of LNLPApplicationsConfigDPSection through
 * reflection. It checks that each character of a host-and-port sample is accepted: letters,
 * digits, dot, hyphen, colon and underscore. It then checks that backslash, braces, brackets,
 * space, caret, double quote, pipe, angle brackets and the two accent marks are each refused.
 */
package com.calnolio.sarah.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.widgets.field.RestrictedStringField;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The server name the client links are built from takes no character that would break a URL.
 */
class LNLPApplicationsConfigDPSectionTest {

    @Test
    void serverNamesRefuseCharactersThatBreakTheLink() throws Exception {
        Field field = LNLPApplicationsConfigDPSection.class.getDeclaredField("serverNameValidator");
        field.setAccessible(true);
        // get(null) works only because the field is static; renaming the field breaks the test at
        // getDeclaredField.
        RestrictedStringField.Validator validator = (RestrictedStringField.Validator) field.get(null);

        for (char ch : "srv-01.example.org:8443_Ab".toCharArray()) {
            assertTrue(validator.isValid(ch), "refused " + ch);
        }
        for (char ch : "\\{}[] ^\"|<>`´".toCharArray()) {
            assertFalse(validator.isValid(ch), "accepted " + ch);
        }
    }
}
