/*
 * Supplies the environment values an IDE execution needs, looking each one up lazily on first use
 * and caching it. Host and proxy come from the client configuration singleton. Session ID, model
 * key and user name are read from the SarahAccessBridge singleton inside a privileged block.
 * External parameters are a plain map that callers fill and read by key.
 */
package com.calnolio.sarah.client.sections.project;

import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.config.SarahClientConfig;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SummaClientEnvironmentConfiguration implements EnvironmentConfiguration
{
    /**
     * A duplicate key replaces the earlier value; a missing key yields null.
     */
    private final Map<String, Object> externalParameters = new HashMap<>();
    private HTTPHost httpHost;
    private ProxyConfig proxyConfig;
    private String sessionID;
    private ModelKey modelKey;
    private String userName;

    @Override
    public HTTPHost getHTTPHost()
    {
        // A null result is not cached, so the lookup repeats on the next call; a non-null value is
        // kept for the life of this object.
        if (httpHost == null)
            httpHost = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
        return httpHost;
    }

    @Override
    public ProxyConfig getProxyConfig()
    {
        if (proxyConfig == null)
            proxyConfig = SarahClientConfig.getSarahClientConfigInstance().getLnProxyConfig();
        return proxyConfig;
    }

    @Override
    public String getSessionID()
    {
        // Taken from the bridge's virtual socket on the first call and not refreshed afterwards.
        if (sessionID == null)
            sessionID = queryBridge((SarahAccessBridge bridge) -> bridge.getVirtualSocket().getSessionID());

        return sessionID;
    }

    @Override
    public ModelKey getModelKey()
    {
        if (modelKey == null)
            modelKey = queryBridge(SarahAccessBridge::getModelKey);

        return modelKey;
    }

    @Nullable
    @Override
    public String getUserName()
    {
        if (userName == null)
            userName = queryBridge(SarahAccessBridge::getUserName);
        return userName;
    }

    @Nullable
    @Override
    public <T> T getExternalParameter(@NotNull String key)
    {
        //noinspection unchecked
        return (T) externalParameters.get(key);
    }

    @Override
    public void addExternalParameter(@NotNull String key, @NotNull Object input)
    {
        externalParameters.put(key, input);
    }

    /**
     * Runs the lookup through AccessController.doPrivileged, so only this class's own permissions
     * are checked, not those of less-privileged callers further up the stack.
     */
    private static <T> T queryBridge(Function<SarahAccessBridge, T> queryFunction)
    {
        return AccessController.doPrivileged((PrivilegedAction<T>) () -> queryFunction.apply(SarahAccessBridge.getInstance()));
    }
}
