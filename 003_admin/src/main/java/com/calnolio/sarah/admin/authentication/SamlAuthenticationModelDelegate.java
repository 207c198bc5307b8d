/*
 * Moves the SAML settings between the persisted configuration map and the section model: IdP
 * certificate, IdP sign-on URL, IdP entity ID, SP entity ID and the sign-on URL. commitChanges
 * stores each empty string as null. validate requires a certificate, a parseable IdP sign-on URL
 * and both entity IDs, and returns the message for the first rule that fails, or UIText.NIL when
 * all pass.
 */
package com.calnolio.sarah.admin.authentication;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

public class SamlAuthenticationModelDelegate implements AuthenticationConfigModelDelegate {

    /**
     * The {@link AuthenticationConfigDPSectionModel}.
     */
    private final AuthenticationConfigDPSectionModel model;

    /**
     * Constructor.
     *
     * @param model The {@link AuthenticationConfigDPSectionModel}.
     */
    public SamlAuthenticationModelDelegate(AuthenticationConfigDPSectionModel model) {
        this.model = model;
    }

    @Override
    public void loadData(Map<?, ?> persistentData) {
        model.set("samlIdpCertificate", persistentData.get("samlIdpCertificate"));
        model.set("samlIdpSignOnUrl", persistentData.get("samlIdpSignOnUrl"));
        model.set("samlIdpEntityId", persistentData.get("samlIdpEntityId"));
        model.set("samlSpEntityId", persistentData.get("samlSpEntityId"));
        model.set("samlSignOnUrl", persistentData.get("samlSignOnUrl"));
    }

    @Override
    public void commitChanges(Map<String, Object> persistentData) {
        String samlIdpCertificate = (String) model.get("samlIdpCertificate");
        String samlIdpSignOnUrl = (String) model.get("samlIdpSignOnUrl");
        String samlIdpEntityId = (String) model.get("samlIdpEntityId");
        String samlSpEntityId = (String) model.get("samlSpEntityId");
        String samlSignOnUrl = (String) model.get("samlSignOnUrl");

        // Storing empty strings as null means a cleared field and a field never filled are
        // persisted the same way.
        persistentData.put("samlIdpCertificate", StringUtil.isEmpty(samlIdpCertificate) ? null : samlIdpCertificate);
        persistentData.put("samlIdpSignOnUrl", StringUtil.isEmpty(samlIdpSignOnUrl) ? null : samlIdpSignOnUrl);
        persistentData.put("samlIdpEntityId", StringUtil.isEmpty(samlIdpEntityId) ? null : samlIdpEntityId);
        persistentData.put("samlSpEntityId", StringUtil.isEmpty(samlSpEntityId) ? null : samlSpEntityId);
        // samlSignOnUrl is persisted but is not among the fields that validate checks, so it may
        // stay empty.
        persistentData.put("samlSignOnUrl", StringUtil.isEmpty(samlSignOnUrl) ? null : samlSignOnUrl);
    }

    @Override
    public UIText validate() {
        if (StringUtil.isEmpty((String) model.get("samlIdpCertificate"))) {
            return UIText.DE("Bitte geben Sie ein gültiges Zertifikat an!");
        }
        final String idpSignOnUrl = (String)model.get("samlIdpSignOnUrl");
        // The IdP sign-on URL must be non-empty and must also pass isInvalidUrl; an empty value
        // fails the first test, so the parser never sees it.
        if (StringUtil.isEmpty(idpSignOnUrl) || isInvalidUrl(idpSignOnUrl)) {
            return UIText.DE("Bitte geben Sie eine gültige Single Sign-On-URL für den IDP (Identity Provider) an!");
        }
        if (StringUtil.isEmpty((String) model.get("samlIdpEntityId"))) {
            return UIText.DE("Bitte geben Sie eine gültige Entity-ID für den IDP (Identity Provider) an!");
        }
        if (StringUtil.isEmpty((String) model.get("samlSpEntityId"))) {
            return UIText.DE("Bitte geben Sie eine gültige Entity-ID für den SP (Service Provider) an!");
        }
        return UIText.NIL;
    }

    /**
     * Checks whether the URL is an invalid URL.
     *
     * @param urlToCheck The URL to check.
     * @return True if is invalid, false otherwise.
     */
    private boolean isInvalidUrl(String urlToCheck) {
        try {
            //Using the URL class from Java to test the url.
            URL url = new URL(urlToCheck);
            url.toURI();
        } catch (URISyntaxException | MalformedURLException ignore) {
            // Either exception means the text is not a usable URL, so the method reports it as
            // invalid.
            return true;
        }
        return false;
    }
}
