package com.calnolio.sarah.server.log;

import com.calnolio.log.ActorLogConfig;
import com.calnolio.log.LogType;
import com.calnolio.log.records.LogRecord;
import com.calnolio.sarah.server.config.log.SLFLoggerConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.log.AbstractRootLogService;
import com.calnolio.sarah.shared.log.SLFLogger;
import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;

import java.util.Arrays;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Application component that initialises the SLF4J Logger from the server configuration.
 */
public class LoggerManager extends AbstractApplicationComponent
{
	private static final ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(LoggerManager.class);
	private final LogbackConfigurable loggingConfigurable = SLFLogger.getDefaultLoggingConfigurable();

	@NotNull
	public static ApplicationComponentBuilder createApplicationComponentBuilder()
	{
		return new DefaultApplicationComponentBuilder(componentId, true, LoggerManager::new);
	}

	public static LoggerManager getInstance()
	{
		// The cast holds because the component registered under componentId is always built by
		// createApplicationComponentBuilder.
		return (LoggerManager) Application.getApplicationComponent(componentId);
	}

	/**
	 * Bad logging configuration never stops startup. Errors are logged as fatal, and startup still
	 * goes on to the stage log cleanup at the end.
	 */
	@Override
	protected void executeStart()
	{
		final SLFLoggerConfig slfLoggerConfig = ServerConfig.getInstance().getSLFLoggerConfig();
		final String rawLoggingConfig = slfLoggerConfig.getRawLoggingConfig();

		//A raw config is present in the server configuration
		if (rawLoggingConfig != null)
		{
			LNElement configElement = null;
			try
			{
				// A parse failure is only logged. configElement then stays null, loading is
				// skipped, and the logback setup already in place keeps running.
				configElement = XMLUtil.transformStringToXMLElement(rawLoggingConfig);
			}
			catch (Exception e)
			{
				Logger.fatal((Data) Text.valueOf("Unable to read in custom logging configuration"), e);
			}

			//Loading the XML config
			if (configElement != null)
			{
				try
				{
					// The configurable is updated before the logger is reset, so the reset picks
					// up the parsed settings.
					loggingConfigurable.initByLNElement(configElement);
					SLFLogger.resetLogger(loggingConfigurable);
				}
				catch (Exception e)
				{
					Logger.fatal((Data) Text.valueOf("Unable to load custom logging configuration"), e);
				}
			}
		}
		else
		{
			//The configuration does not yet exist. Store the currently set logback config in the config for later
			slfLoggerConfig.setRawLoggingConfig(XMLUtil.transformXMLElementToString(loggingConfigurable.getLNElement()));
		}

		//Delete old Stage Logs on disk during startup
		AbstractRootLogService.deleteOldStageLogFiles(ServerConfig.getInstance().getLogConfig().getRetainedStageLogFiles());
	}

	@Override
	protected void executePrepareStop()
	{
		//Noop
	}

	@Override
	protected void executeStop()
	{
		SLFLogger.shutdownLogRotation();
	}

	//Returns an actorLogConfig equivalent to the root log level of the actual LoggerContext
	public ActorLogConfig getActorLogConfig()
	{
		final ActorLogConfig actorLogConfigFromLoggerManager = new ActorLogConfig();

		//Fetch the root log level. If not defined, WARN is used
		final LogRecord.Severity rootLogSeverity = resolveRootLogLevel().toSeverity();
		// Every log type gets the root severity first. The DEFECT override below must stay after
		// this loop, or the loop would overwrite it.
		Arrays.stream(LogType.values()).forEach(logType -> actorLogConfigFromLoggerManager.setSeverityOfType(rootLogSeverity, logType));

		// Defects always use the GREEN_FLAG severity
		actorLogConfigFromLoggerManager.setSeverityOfType(LogRecord.Severity.GREEN_FLAG, LogType.DEFECT);

		return actorLogConfigFromLoggerManager;
	}

	//Get root log-level. If not set use WARN as default
	private LogLevel resolveRootLogLevel()
	{
		return loggingConfigurable.getLogbackRoot() != null && loggingConfigurable.getLogbackRoot().getLogLevel() != null ?
				loggingConfigurable.getLogbackRoot().getLogLevel() : LogLevel.WARN;
	}
}
