/*
 * Extends the app info with two string lists, features and limitableObjects, which are read from
 * and written to JSON under those property names.
 */
package com.calnolio.sarah.shared.datamodel.app;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AvailableYouniversalAppInfo extends AvailableAppInfo implements Serializable {

    private static final long serialVersionUID = 7894654345225311L;

    private final List<String> features;
    private final List<String> limitableObjects;

    public AvailableYouniversalAppInfo(
            @JsonProperty("appUri") @NotNull String appUri,
            @JsonProperty("name") @NotNull String name,
            @JsonProperty("features") @NotNull List<String> features,
            @JsonProperty("limitableObjects") @NotNull List<String> limitableObjects){
        super(appUri, name);
        // The lists are kept as passed, not copied, so later changes made by the caller show
        // through both accessors.
        this.features = features;
        this.limitableObjects = limitableObjects;
    }

    @JsonProperty("features")
    public @NotNull List<String> features(){
        return this.features;
    }

    @JsonProperty("limitableObjects")
    public @NotNull List<String> limitableObjects() {
        return this.limitableObjects;
    }
}
