/*
 * Holds the client's logback configuration, starting from the shared default and replaced only
 * when an XML config contains an SLFLoggerConfig child with a nested "configuration" element.
 * getLNElement wraps the current configurable's element in a new SLFLoggerConfig element.
 */
package com.calnolio.sarah.client.config;

import com.calnolio.sarah.shared.log.SLFLogger;
import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class SLFLoggerConfig {

    private static final String ELEMENT_NAME = "SLFLoggerConfig";

    @NotNull
    private LogbackConfigurable logbackConfigurable = SLFLogger.getDefaultLoggingConfigurable();

    /**
     * Expects the parent element, not the SLFLoggerConfig element itself; if either child is
     * missing, the current configurable, such as the default, is kept.
     */
    public void initByLNElement(@NotNull LNElement configElement) {
        LNElement clientLoggerConfigElement = configElement.getChild(ELEMENT_NAME);
        if (clientLoggerConfigElement != null) {
            LNElement logbackElement = clientLoggerConfigElement.getChild("configuration");
            if (logbackElement != null) {
                // A new instance is created instead of reinitialising the current one, so the
                // previously held object is left unchanged.
                logbackConfigurable = new LogbackConfigurable();
                logbackConfigurable.initByLNElement(logbackElement);
            }
        }
    }

    @NotNull
    public LNElement getLNElement() {

        LNElement res = new LNElement(ELEMENT_NAME);
        LNElement logbackConfigurableElement = logbackConfigurable.getLNElement();
        res.addChild(logbackConfigurableElement);

        return res;
    }

    /**
     * Do not modify and make no assumptions on the {@link LogbackConfigurable}s content at this point!
     */
    @NotNull
    public LogbackConfigurable getLogbackConfigurable() {
        return logbackConfigurable;
    }

    public void setLogbackConfigurable(@NotNull LogbackConfigurable logbackConfigurable) {
        this.logbackConfigurable = logbackConfigurable;
    }
}
