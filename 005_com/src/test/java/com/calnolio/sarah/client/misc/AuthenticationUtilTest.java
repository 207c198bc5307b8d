/*
 * Tests AuthenticationUtil's JSON form of ExternalAuthenticationClientConfiguration. Each scheme
 * written by toJsonAsByteArray comes back from fromByteArray as its own subclass with its fields,
 * and NONE comes back as the same instance. JSON that is empty, gives the switch as a string or as
 * false, or lacks the config object reads as NONE, while one unaccepted type name throws
 * IllegalArgumentException.
 */
package com.calnolio.sarah.client.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.sarah.shared.config.authentication.AzureClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.JAASClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.KerberosClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.SamlClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The client learns the server's external login scheme as JSON and keeps it in its config file the same way.
 */
class AuthenticationUtilTest {

    /**
     * Encodes as UTF-8, the same as the byte form the round trip uses.
     */
    private static ExternalAuthenticationClientConfiguration read(String json) throws Exception {
        return AuthenticationUtil.fromByteArray(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes and reads back, so every field must survive both directions.
     */
    private static ExternalAuthenticationClientConfiguration roundTrip(ExternalAuthenticationClientConfiguration config)
        throws Exception {
        return AuthenticationUtil.fromByteArray(AuthenticationUtil.toJsonAsByteArray(config));
    }

    @Test
    void eachSchemeComesBackAsItsOwnConfiguration() throws Exception {
        // The cast fails with ClassCastException if another subclass comes back.
        KerberosClientConfiguration kerberos = (KerberosClientConfiguration) roundTrip(
            new KerberosClientConfiguration("EXAMPLE.ORG", "kdc1", "HTTP"));
        assertEquals("EXAMPLE.ORG", kerberos.getDomainName());
        assertEquals("kdc1", kerberos.getKdcName());
        assertEquals("HTTP", kerberos.getServiceName());

        assertEquals("/saml", ((SamlClientConfiguration) roundTrip(new SamlClientConfiguration("/saml"))).getLoginPart());
        assertEquals("/azure", ((AzureClientConfiguration) roundTrip(new AzureClientConfiguration("/azure"))).getLoginPart());
        assertEquals(ExternalAuthenticationType.JAAS_SSO, roundTrip(new JAASClientConfiguration()).getType());
        // assertSame: NONE must come back as the same instance, not as an equal copy.
        assertSame(ExternalAuthenticationClientConfiguration.NONE, roundTrip(ExternalAuthenticationClientConfiguration.NONE));
    }

    @Test
    void incompleteOrSwitchedOffInfoMeansNoExternalLogin() throws Exception {
        ExternalAuthenticationClientConfiguration none = ExternalAuthenticationClientConfiguration.NONE;
        // An empty object holds no switch, so the result is NONE.
        assertSame(none, read("{}"));
        // The switch written as the string "true" instead of a boolean is not taken as on.
        assertSame(none, read("{\"useExternalAuthentication\":\"true\",\"externalAuthenticationType\":\"SAML20\","
            + "\"externalAuthenticationConfig\":{\"loginPart\":\"/saml\"}}"));
        assertSame(none, read("{\"useExternalAuthentication\":false,\"externalAuthenticationType\":\"SAML20\","
            + "\"externalAuthenticationConfig\":{\"loginPart\":\"/saml\"}}"));
        // The type is given but the config object is missing, which also reads as NONE.
        assertSame(none, read("{\"useExternalAuthentication\":true,\"externalAuthenticationType\":\"SAML20\"}"));
        // A type name that fromByteArray does not accept throws instead of falling back to NONE.
        assertThrows(IllegalArgumentException.class, () -> read("{\"useExternalAuthentication\":true,"
            + "\"externalAuthenticationType\":\"LDAP\",\"externalAuthenticationConfig\":{}}"));
    }
}
