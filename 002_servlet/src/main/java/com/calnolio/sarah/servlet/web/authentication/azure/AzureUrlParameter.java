/*
 * Names the query and token parameters of the OpenID Connect exchange; getValue returns the exact
 * name used, such as nonce.
 */
package com.calnolio.sarah.servlet.web.authentication.azure;

public enum AzureUrlParameter {

    CODE("code"),
    IT_TOKEN("id_token"),
    ERROR("error"),
    NONCE("nonce"),
    STATE("state");

    private final String value;

    AzureUrlParameter(String value) {
        this.value = value;
    }

    String getValue() {
        return this.value;
    }
}
