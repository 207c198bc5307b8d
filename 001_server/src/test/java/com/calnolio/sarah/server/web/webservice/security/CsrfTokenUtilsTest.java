package com.calnolio.sarah.server.web.webservice.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A CSRF token is accepted only as this server made it: its checksum over the random part and the
 * computer id must match.
 */
class CsrfTokenUtilsTest
{
    @TempDir
    static Path installationDir;

    @BeforeAll
    static void keepTheComputerIdOutOfTheTree()
    {
        System.setProperty("calnolio.installationDir", installationDir.toString());
    }

    @Test
    void onlyAnUnalteredTokenOfThisServerIsAccepted()
    {
        String token = CsrfTokenUtils.createRandomCsrfToken();
        assertTrue(CsrfTokenUtils.validateCsrfToken(token));
        assertNotEquals(token, CsrfTokenUtils.createRandomCsrfToken());

        byte[] bytes = Base64.getDecoder().decode(token);
        byte[] randomChanged = bytes.clone();
        randomChanged[0] ^= 1;
        assertFalse(CsrfTokenUtils.validateCsrfToken(Base64.getEncoder().encodeToString(randomChanged)));
        byte[] checksumChanged = bytes.clone();
        checksumChanged[bytes.length - 1] ^= 1;
        assertFalse(CsrfTokenUtils.validateCsrfToken(Base64.getEncoder().encodeToString(checksumChanged)));

        byte[] shorter = java.util.Arrays.copyOf(bytes, bytes.length - 3);
        assertFalse(CsrfTokenUtils.validateCsrfToken(Base64.getEncoder().encodeToString(shorter)));
        assertThrows(IllegalArgumentException.class, () -> CsrfTokenUtils.validateCsrfToken("not base64!"));
    }

    @Test
    void theCookieIsSameSiteLaxAndSecureOnlyWhenAsked()
    {
        String secure = CsrfTokenUtils.createCsrfTokenForSetCookieHeaderValue("abc", true);
        String plain = CsrfTokenUtils.createCsrfTokenForSetCookieHeaderValue("abc", false);
        assertTrue(secure.startsWith("XSRF-TOKEN=abc"), secure);
        assertTrue(secure.endsWith(";SameSite=Lax"), secure);
        assertTrue(secure.contains("Secure"), secure);
        assertFalse(plain.contains("Secure"), plain);
        assertFalse(plain.contains("HttpOnly"), plain);
    }
}
