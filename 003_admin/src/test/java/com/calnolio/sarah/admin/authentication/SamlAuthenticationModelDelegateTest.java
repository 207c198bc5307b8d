/*
 * Drives the SAML delegate through a real AuthenticationConfigDPSectionModel. Values loaded
 * through the delegate and values later set on the model are both what validate and commitChanges
 * read. validate returns a text naming the first problem, or a NIL text when every setting is
 * acceptable. The test picks out the setting by a word of the German message. commitChanges fills
 * a caller's map, in which an empty setting arrives as a key with a null value.
 */
package com.calnolio.sarah.admin.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.junit.jupiter.api.Test;

/**
 * The administrator's SAML settings are refused until the identity provider's data is complete and its URL parses.
 */
class SamlAuthenticationModelDelegateTest {

    private static String message(UIText text) {
        // Turns the UIText into its display string so that its wording can be searched.
        return DisplayDataFormatContextManager.toDisplayString(text);
    }

    @Test
    void theFirstMissingOrInvalidSettingIsReported() {
        AuthenticationConfigDPSectionModel model = new AuthenticationConfigDPSectionModel();
        SamlAuthenticationModelDelegate delegate = new SamlAuthenticationModelDelegate(model);
        delegate.loadData(Map.of("samlIdpSignOnUrl", "https://idp.example.org/sso",
            "samlIdpEntityId", "idp", "samlSpEntityId", "sp"));
        // The loaded map has no certificate, so the certificate message comes first although the
        // URL and both entity IDs are set.
        assertTrue(message(delegate.validate()).contains("Zertifikat"));

        model.set("samlIdpCertificate", "MIIC...");
        assertTrue(delegate.validate().isNIL());

        // A URL without a scheme and a URL containing a space are both refused as the sign-on URL.
        model.set("samlIdpSignOnUrl", "idp.example.org/sso");
        assertTrue(message(delegate.validate()).contains("Single Sign-On-URL"));
        model.set("samlIdpSignOnUrl", "https://idp.example.org/a b");
        assertTrue(message(delegate.validate()).contains("Single Sign-On-URL"));

        model.set("samlIdpSignOnUrl", "https://idp.example.org/sso");
        // An empty SP entity ID counts as missing once the URL is valid again.
        model.set("samlSpEntityId", "");
        assertTrue(message(delegate.validate()).contains("SP (Service Provider)"));
    }

    @Test
    void emptySettingsAreSentAsNull() {
        AuthenticationConfigDPSectionModel model = new AuthenticationConfigDPSectionModel();
        SamlAuthenticationModelDelegate delegate = new SamlAuthenticationModelDelegate(model);
        delegate.loadData(Map.of("samlIdpCertificate", "MIIC...", "samlSignOnUrl", ""));

        Map<String, Object> sent = new HashMap<>();
        delegate.commitChanges(sent);
        assertEquals("MIIC...", sent.get("samlIdpCertificate"));
        // The empty sign-on URL must be present as a key mapped to null; the IdP entity ID was
        // never loaded, and get returns null for it either way.
        assertTrue(sent.containsKey("samlSignOnUrl"));
        assertNull(sent.get("samlSignOnUrl"));
        assertNull(sent.get("samlIdpEntityId"));
    }
}
