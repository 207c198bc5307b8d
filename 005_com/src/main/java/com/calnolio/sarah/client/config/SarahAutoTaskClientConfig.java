/*
 * Client configuration that persists nothing. It gives the base class a placeholder file name,
 * overrides load and save with empty bodies, and returns the web proxy passed at construction
 * instead of the base class setting. Instances are created through
 * createApplicationComponentBuilder and fetched later with getInstance, which casts the registered
 * application config.
 */
package com.calnolio.sarah.client.config;

import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.program.ProgramEnvironment;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SarahAutoTaskClientConfig extends SarahClientConfig {

    @NotNull
    private final ProxyConfig webProxyConfig2;

    protected SarahAutoTaskClientConfig(@NotNull ProgramEnvironment environment, @Nullable ProxyConfig webProxyConfig) {
        super("notUsed.xml", environment);

        // With no proxy given, a default ProxyConfig is used, so getWebProxyConfig never returns
        // null.
        if (webProxyConfig == null) {
            this.webProxyConfig2 = new ProxyConfig();
        } else {
            Logger.info(Text.valueOf("Using web proxy: " + webProxyConfig.getManualProxyHost()));
            this.webProxyConfig2 = webProxyConfig;
        }
    }

    public static SarahAutoTaskClientConfig getInstance() {
        return (SarahAutoTaskClientConfig) FileApplicationConfig.getApplicationConfigInstance();
    }

    /**
     * The base implementation is not called, so no stored settings are read.
     */
    @Override
    protected void loadConfig(LNElement element) {
    }

    @Override
    protected void saveConfig(LNElement element) {
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder(@NotNull ProgramEnvironment environment, @Nullable ProxyConfig webProxyConfig) {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID,
                true,
                () -> new SarahAutoTaskClientConfig(environment, webProxyConfig)
        );
    }

    @Override
    public ProxyConfig getLnProxyConfig() {
        return super.getLnProxyConfig();
    }

    @Override
    @NotNull
    public ProxyConfig getWebProxyConfig() {
        // Returns the proxy supplied at construction and ignores the base class field that
        // setWebProxyConfig changes.
        return webProxyConfig2;
    }
}
