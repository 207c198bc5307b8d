package com.calnolio.sarah.server.config.server;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

//! This interface represents a collection of configurations for the server that can be read and written from and to a file.
public interface FileConfigurableConfig extends ServerConfigElement {
    //! Overwrite this method to initialize your object by LNElement
    public boolean initByLNElement(@NotNull LNElement elem);
}
