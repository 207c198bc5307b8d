package com.calnolio.sarah.server.config.server;

import ln.imdb.Persistent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

//! The ServerConfigElement is only an interface for
//! all persistent configurations for the server.
@Persistent
public interface ServerConfigElement {
    /**
     * This returns the element written to the config file for this config. It must not be null.
     */
    @NotNull
    public LNElement getLNElement();
}
