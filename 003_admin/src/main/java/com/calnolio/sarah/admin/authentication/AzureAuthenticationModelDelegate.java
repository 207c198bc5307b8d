/*
 * Moves the Azure settings between the persisted configuration map and the shared section model.
 * loadData copies client ID, authority, secret key, valid period and redirect URL into the model.
 * commitChanges writes client ID, authority, secret key and valid period back. validate reports
 * the first missing required field, or returns UIText.NIL when all are present.
 */
package com.calnolio.sarah.admin.authentication;

import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Password;
import ln.base_util.StringUtil;

public class AzureAuthenticationModelDelegate implements AuthenticationConfigModelDelegate {

    /**
     * The {@link AuthenticationConfigDPSectionModel}.
     */
    private final AuthenticationConfigDPSectionModel model;

    /**
     * Constructor.
     *
     * @param model The {@link AuthenticationConfigDPSectionModel}.
     */
    AzureAuthenticationModelDelegate(AuthenticationConfigDPSectionModel model) {
        this.model = model;
    }

    @Override
    public void loadData(Map<?, ?> persistentData) {
        model.set("azureClientId", persistentData.get("azureClientId"));
        model.set("azureAuthority", persistentData.get("azureAuthority"));
        // A missing secret is loaded as Password.NIL rather than null, so the model holds a
        // Password object after loading.
        model.set("azureSecretKey", persistentData.get("azureSecretKey") == null ? Password.NIL : persistentData.get("azureSecretKey"));
        model.set("azureValidPeriod", persistentData.get("azureValidPeriod"));
        model.set("azureRedirectUrl", persistentData.get("azureRedirectUrl"));
    }

    @Override
    public void commitChanges(Map<String, Object> persistentData) {
        String azureClientId = (String) model.get("azureClientId");
        String azureAuthority = (String) model.get("azureAuthority");
        Password azureSecretKey = (Password) model.get("azureSecretKey");

        // An empty string is stored as null, so a cleared field and a field never filled are
        // persisted the same way.
        persistentData.put("azureClientId", StringUtil.isEmpty(azureClientId) ? null : azureClientId);
        persistentData.put("azureAuthority", StringUtil.isEmpty(azureAuthority) ? null : azureAuthority);
        persistentData.put("azureSecretKey", azureSecretKey == null ? Password.NIL : azureSecretKey);
        // The valid period is copied as it is, without empty-to-null handling and without
        // validation.
        persistentData.put("azureValidPeriod", model.get("azureValidPeriod"));
    }

    @Override
    public UIText validate() {
        // The checks run in a fixed order and stop at the first failure. For example, with both
        // the client ID and the secret missing, only the client-ID message is returned.
        if (StringUtil.isEmpty((String) model.get("azureClientId"))) {
            return UIText.DE("Bitte geben Sie die Client-ID an!");
        }
        if (StringUtil.isEmpty((String) model.get("azureAuthority"))) {
            return UIText.DE("Bitte geben Sie die Azure Authority-URL an!");
        }
        if (model.get("azureSecretKey") == null || ((Password) model.get("azureSecretKey")).isNIL()) {
            return UIText.DE("Bitte geben Sie den Secret-Key an!");
        }
        return UIText.NIL;
    }

}
