package com.calnolio.sarah.shared.datamodel.user;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;

import java.io.IOException;

import ln.imdb.string.WrongCharacterException;

import org.junit.jupiter.api.Test;

/**
 * A new password is held to the password rules ("Kennwortrichtlinie") as the login window's password change reads them
 * from the server (the policy as JSON).
 */
class PasswordSecurityValidationContainerTest {

    @Test
    void aNewPasswordMustMeetTheRules() throws Exception {
        // as they come: at least 8 characters from 3 of the character categories
        PasswordSecurityConfiguration rules = new PasswordSecurityConfiguration();
        assertRefused(rules, "", "x", "abcdefgh");
        validate(rules, "Abcdef12");

        // at least 10 characters from all categories
        rules.setMinimumSize(10);
        rules.setUseAllCharacterCategories(true);
        assertRefused(rules, "Abcdef12", "Abcdefgh12");
        validate(rules, "Abcdef12#x");
    }

    private static void validate(PasswordSecurityConfiguration rules, String password) throws IOException {
        String policy = PasswordSecurityConverter.toJsonString(
                new PasswordSecurityValidationContainer(rules, new SimpleUserInfo("erik", "Erik", "Berg")));
        PasswordSecurityConverter.fromJson(policy).validatePassword(password.toCharArray());
    }

    private static void assertRefused(PasswordSecurityConfiguration rules, String... passwords) {
        for (String password : passwords) {
            // the password change shows the message
            WrongCharacterException refused = assertThrows(WrongCharacterException.class, () -> validate(rules, password), password);
            assertFalse(refused.getMessage().isEmpty(), password);
        }
    }
}
