package com.calnolio.sarah.client.log;

import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.shared.log.SLFLogger;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the configured SLF logger settings on start and shuts down
 * log rotation on stop.
 */
public class LoggerManager extends AbstractApplicationComponent
{
    /**
     * One id per class, used both to register the component and to look it up in getInstance.
     */
    private static final ApplicationComponentID componentId = 
                                ApplicationComponentID.createWithApplicationComponentClass(LoggerManager.class);

    @NotNull
    public static ApplicationComponentBuilder createApplicationComponentBuilder()
    {
        // Registers under the shared id, so getInstance can find the created instance.
        return new DefaultApplicationComponentBuilder(componentId, true, LoggerManager::new);
    }

    /**
     * Retrieves the singleton instance of this application component.
     *
     * @return the singleton instance
     */
    public static LoggerManager getInstance()
    {
        // The cast holds as long as this id is only registered through the builder above.
        return (LoggerManager)Application.getApplicationComponent(componentId);
    }

    /**
     * Each start applies the stored user configuration, replacing whatever logger setup was active
     * before.
     */
    @Override
    protected void executeStart()
    {
        // Update logger configuration from user's settings (reset)
        SLFLogger.resetLogger(SarahClientConfig.getSarahClientConfigInstance()
                .getSlfLoggerConfig()
                .getLogbackConfigurable());
    }

    @Override
    protected void executePrepareStop()
    {
        // nothing to do
    }
    
    @Override
    protected void executeStop()
    {
        // Only log rotation is shut down; the logger configuration itself is left unchanged.
        SLFLogger.shutdownLogRotation();
    }
}
