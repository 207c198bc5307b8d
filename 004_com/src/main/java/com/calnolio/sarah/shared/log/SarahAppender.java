/*
 * Receives log4j log events under the plugin name SarahAppender and passes each message's
 * formatted text and any throwable on to Logger at a matching level. create is the factory log4j
 * calls with the name attribute from its configuration, and append maps the event level.
 */
package com.calnolio.sarah.shared.log;

import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Bridge for messages from the log4j (3rd party) logging framework into the sarah log framework.
 */
@Plugin(name = "SarahAppender", category = "Core", elementType = "appender")
public class SarahAppender extends AbstractAppender {

    @PluginFactory
    public static Appender create(@PluginAttribute("name") final @NotNull String name) {
        return new SarahAppender(name);
    }

    private SarahAppender(final @NotNull String name) {
        // No filter and no layout are passed; append reads the text through getFormattedMessage
        // instead.
        super(name, null, null);
    }

    @Override
    public void append(final @NotNull LogEvent logEvent) {
        TextBlock logContent = TextBlock.valueOf(logEvent.getMessage().getFormattedMessage());
        Throwable thrown = logEvent.getThrown();

        // ERROR and FATAL both map to Logger.fatal.
        if (logEvent.getLevel() == Level.FATAL || logEvent.getLevel() == Level.ERROR) {
            Logger.fatal(logContent, thrown);
        } else if (logEvent.getLevel() == Level.WARN) {
            Logger.warning(logContent, thrown);
        } else if (logEvent.getLevel() == Level.INFO) {
            Logger.info(logContent, thrown);
        } else if (logEvent.getLevel() == Level.DEBUG) {
            Logger.debug(getClass().getSimpleName(), logContent, thrown);
        } else {
            // Any other level, such as TRACE, is reported as a warning that names the level; the
            // message text itself is not passed on.
            Logger.warning(Text.valueOf("Unknown log level encountered: " + logEvent.getLevel()), thrown);
        }
    }
}
