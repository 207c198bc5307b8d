/*
 * Holds an app's URI string and name. Jackson builds it through the annotated constructor and
 * writes both properties back, and Java serialization is also supported.
 */
package com.calnolio.sarah.shared.datamodel.app;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;

import org.jetbrains.annotations.NotNull;

public class AvailableAppInfo implements Serializable {

    private static final long serialVersionUID = 8119966972561751987L;

    private String appUri;
    private String name;

    public AvailableAppInfo(@JsonProperty("appUri") @NotNull String appUri, @JsonProperty("name") @NotNull String name) {
        this.appUri = appUri;
        this.name = name;
    }

    @JsonProperty("appUri")
    public @NotNull String getAppUri() {
        return this.appUri;
    }

    @JsonProperty("name")
    public @NotNull String getName() {
        return this.name;
    }

    @JsonIgnore
    public URI getURI() {
        return (URI) URI.TYPE.convert(VarChar.valueOf(appUri));
    }
}
