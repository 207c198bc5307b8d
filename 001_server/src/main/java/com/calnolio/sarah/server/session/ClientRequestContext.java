package com.calnolio.sarah.server.session;

import com.calnolio.lisa.locale.UILocale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a login request of a client came from: the client's name and locale, the URL under which
 * the client knows the server, and the database it wants to log in to.
 */
public final class ClientRequestContext {

    private final String clientName;
    private final UILocale clientLocale;
    @Nullable
    private volatile String clientKnownUrl;
    @Nullable
    private final String database;

    public ClientRequestContext(@NotNull String clientName, @NotNull UILocale clientLocale, @Nullable String clientKnownUrl,
                                @Nullable String database) {
        this.clientName = clientName;
        this.clientLocale = clientLocale;
        this.clientKnownUrl = clientKnownUrl;
        this.database = database;
    }

    @NotNull
    public String getClientName() {
        return clientName;
    }

    @NotNull
    public UILocale getClientLocale() {
        return clientLocale;
    }

    /**
     * @return the URL of the server as the client knows it, e.g. "https://host:port"; null while not
     *         known
     */
    @Nullable
    public String getClientKnownUrl() {
        return clientKnownUrl;
    }

    /**
     * Takes the URL as the one the client knows the server by, unless one is known already.
     */
    public synchronized void clientKnownUrlIfAbsent(@Nullable String url) {
        if (clientKnownUrl == null || clientKnownUrl.isEmpty()) {
            clientKnownUrl = url;
        }
    }

    @Nullable
    public String getDatabase() {
        return database;
    }
}
