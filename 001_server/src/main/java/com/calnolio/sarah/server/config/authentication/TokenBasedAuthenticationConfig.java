/*
 * Persistent interface for configurations that can drop a given token.
 */
package com.calnolio.sarah.server.config.authentication;

import ln.imdb.Persistent;

import org.jetbrains.annotations.NotNull;

@Persistent
public interface TokenBasedAuthenticationConfig {

    void removeToken(@NotNull String token);

}
