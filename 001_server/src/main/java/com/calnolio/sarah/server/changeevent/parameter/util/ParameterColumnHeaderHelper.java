/*
 * Maps fixed integer column ids to header texts for parameter columns, so a header can be read
 * from a constant or looked up from a raw column id.
 */
package com.calnolio.sarah.server.changeevent.parameter.util;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

public enum ParameterColumnHeaderHelper {
    AZURE_AUTHORITY(1090, UIText.DE("Authority")),
    AZURE_CLIENT_ID(1089, UIText.DE("Client-ID")),
    AZURE_SECRET_KEY(1091, UIText.DE("Secret-Key")),
    AZURE_VALID_PERIOD(1092, UIText.DE("Gültigkeitsdauer")),
    SAML_IDP_CERTIFICATE(1094, UIText.DE("Zertifikat")),
    SAML_IDP_SIGN_ON_URL(1095, UIText.DE("Sign-On-URL")),
    SAML_IDP_ENTITY_ID(1096, UIText.DE("IDP Entity-ID")),
    SAML_SP_ENTITY_ID(1097, UIText.DE("SP Entity-ID"));

    private final int columnId;
    private final UIText columnHeader;

    ParameterColumnHeaderHelper(int id, UIText value) {
        this.columnId = id;
        this.columnHeader = value;
    }

    public UIText getColumnHeader() {
        return this.columnHeader;
    }

    public static UIText getColumnHeader(int columnId) {
        // Scans the constants in declaration order and returns the first with a matching id; an id
        // no constant has, such as 1093, makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(values()).filter(p -> p.columnId == columnId).findFirst().orElseThrow().getColumnHeader();
    }
}
