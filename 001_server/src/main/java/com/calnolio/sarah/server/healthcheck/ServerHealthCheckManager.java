/*
 * Runs the server's health-check plugins on scheduled threads and routes their output to a local
 * or remote destination chosen from the server configuration. The constructor captures identity
 * values (computer name, license serial, config UUID, start time) and builds the REST transmitter.
 * On start, configureDataProcessors must run before configurePlugins, because each plugin task
 * binds outputter::get and binding a method reference on a null field throws. configurePlugins
 * loads the plugins, merges them with stored settings and fills the plugin-to-task map.
 * startupPlugins, shutdownPlugins and configChanged then schedule or stop the tasks in that map.
 */
package com.calnolio.sarah.server.healthcheck;

import com.calnolio.healthcheck.HealthCheckManager;
import com.calnolio.healthcheck.HealthCheckTaskManager;
import com.calnolio.healthcheck.exception.HealthCheckException;
import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.model.HealthCheckTask;
import com.calnolio.healthcheck.output.DataOutputter;
import com.calnolio.healthcheck.output.LocalDataOutputter;
import com.calnolio.healthcheck.plugins.AbstractDynamicSystemStatsHealthCheckPlugin;
import com.calnolio.healthcheck.plugins.HealthCheckPlugin;
import com.calnolio.healthcheck.plugins.RepeatingHealthCheckPlugin;
import com.calnolio.healthcheck.rest.HealthCheckRestTransmitter;
import com.calnolio.healthcheck.rest.HealthCheckRestTransmitterImpl;
import com.calnolio.healthcheck.service.UIHealthCheckReportingService;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.healthcheck.DataProcessingConfig;
import com.calnolio.sarah.server.config.healthcheck.GeneralConfig;
import com.calnolio.sarah.server.config.healthcheck.HealthCheckConfig;
import com.calnolio.sarah.server.config.healthcheck.HealthCheckPluginConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.healthcheck.plugins.ServerHealthCheckPlugin;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.healthcheck.output.RestDataOutputter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.text.Text;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * HealthCheckManager implementation for the server.
 */
public final class ServerHealthCheckManager extends AbstractApplicationComponent implements HealthCheckManager
{
	/**
	 * Key under which the application registers this component; getInstance looks it up with the
	 * same key.
	 */
	private static final ApplicationComponentID componentId = ApplicationComponentID
			.createWithApplicationComponentClass(ServerHealthCheckManager.class);

	/**
	 * Schedules and stops tasks on threads built by createThread, so every task thread reports
	 * failures to handleUncaughtError.
	 */
	private final HealthCheckTaskManager taskManager;
	/**
	 * One task per loaded server plugin, filled by configurePlugins and walked by the start, stop
	 * and config-change methods.
	 */
	private final Map<HealthCheckPlugin, HealthCheckTask> tasks;

	/**
	 * Stays null until the first configureDataProcessors call. Later calls replace only the
	 * contents, so tasks that already hold outputter::get see the new outputter on their next run.
	 */
	private AtomicReference<DataOutputter> outputter;
	/**
	 * Held in references because tasks read these values through suppliers each time they run
	 * rather than copying them once.
	 */
	private final AtomicReference<String> computerName = new AtomicReference<>("");
	private final AtomicReference<String> licenseSerial = new AtomicReference<>("");
	private final AtomicReference<String> configUuid = new AtomicReference<>("");
	/**
	 * Server start time in UTC epoch seconds, taken once in the constructor and sent unchanged in
	 * every header.
	 */
	private final long startEpochSecond;
	private final SoftwareVersion softwareVersion = VersionService.getSoftwareVersion();

	/**
	 * Read from config by configureDataProcessors and used only when a remote outputter is built,
	 * so they must be set before generateDataOutputter.
	 */
	private Long remotePublishTimeout;
	private int remoteBatchSize;

	/**
	 * Shared by every remote outputter. Its exception count is reset whenever plugins are started
	 * or re-enabled.
	 */
	private final HealthCheckRestTransmitter restTransmitter;

	@NotNull
	public static ApplicationComponentBuilder createApplicationComponentBuilder()
	{
		return new DefaultApplicationComponentBuilder(
			componentId,
			true,
			ServerHealthCheckManager::new
		);
	}

	/**
	 * Returns the registered instance. The cast fails if another component type is registered
	 * under this id.
	 */
	public static ServerHealthCheckManager getInstance()
	{
		return (ServerHealthCheckManager)Application.getApplicationComponent(componentId);
	}


	private ServerHealthCheckManager()
	{
		taskManager = new HealthCheckTaskManager(this::createThread);
		tasks = new HashMap<>();

		// The license is checked only for the debug log here; the runnable checks it again on
		// every run.
		License license = LicenseController.getInstance().getLicense();
		licenseSerial.set(license.getSerialID().stringValue());
		if(license.isLicenseInvalid() || license.isExpired()) {
			Logger.debug(this.getClass().getName(),Text.safeValueOf("Server has invalid License: " + licenseSerial.get()));
		}
		configUuid.set(ServerConfig.getInstance().getSarahConfigUUID());
		startEpochSecond = Clock.systemUTC().instant().getEpochSecond();
		GeneralConfig generalConfig = ServerConfig.getInstance().getHealthCheckConfig().getGeneralConfig();
		String trustStoreLocation = generalConfig.getTrustStoreLocation();
		String trustStorePassword = generalConfig.getTrustStorePassword();
		// A configured name that is null or blank falls back to the local host name, which is
		// itself "" if the host cannot be resolved.
		computerName.set(Optional.ofNullable(generalConfig.getComputerName())
				.filter(Predicate.not(String::isBlank))
				.orElse(localHostName()));
		restTransmitter = new HealthCheckRestTransmitterImpl(trustStoreLocation, trustStorePassword);
	}

    /**
     * Starts up HealthCheck services.
     */
	@Override
	protected void executeStart()
	{
		configureDataProcessors();
		configurePlugins();
		startupPlugins();
	}

	@Override
	protected void executePrepareStop() {}

	/**
	 * Shutdown Plugins and the rest transmitter connection
	 */
	@Override
	protected void executeStop()
	{
		shutdownPlugins();
		restTransmitter.stopConnection();
	}

	/**
	 * Configures the task objects for each HealthCheckPlugin and schedules them to run.
	 */
	@Override
	public void startupPlugins()
	{
		// Clears earlier failures so a new start does not inherit a count that already reached the
		// shutdown threshold.
		restTransmitter.resetExceptionCount();
		tasks.forEach((plugin, task) -> {
			if(plugin.isEnabled()) {
				if(plugin instanceof RepeatingHealthCheckPlugin) {
					RepeatingHealthCheckPlugin repeatingPlugin = (RepeatingHealthCheckPlugin)plugin;
					// The period is the interval type's amount times the check interval, in
					// whatever units the task manager uses; for example, an amount of 60 and an
					// interval of 5 give 300.
					long period = repeatingPlugin.getIntervalType().typeIntervalAmount * repeatingPlugin.getCheckInterval();
					taskManager.scheduleRepeatingTask(task, period, plugin.getInitialDelay());
				}
				else {
					taskManager.scheduleTask(task, plugin.getInitialDelay());
				}
			}
		});
	}

	/**
	 * Stops all plugins that are currently running.
	 */
	@Override
	public void shutdownPlugins()
	{
		// Stops every task, including ones that were never scheduled because their plugin was
		// disabled.
		tasks.values().forEach(taskManager::stopTask);
	}

	/**
	 * Configure data processing (OutputType & Destination). This can be called during runtime to re-configure existing
	 * processors if properties change.
	 */
	@Override
	public void configureDataProcessors()
	{
		DataProcessingConfig dataProcessingConfig = ServerConfig.getInstance().getHealthCheckConfig().getDataProcessingConfig();
		remotePublishTimeout = dataProcessingConfig.getRemotePublishTimeout();
		remoteBatchSize = dataProcessingConfig.getRemoteBatchSize();

		// A missing output type defaults to LOCAL and is written back to the config, so later
		// reads see the effective value.
		HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType = Optional.ofNullable(dataProcessingConfig.getOutputType())
				.orElse(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.LOCAL);

		dataProcessingConfig.setOutputType(outputType);

		// Only the destination that matches the output type is used; the other one is ignored.
		String destination = outputType == HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.LOCAL ?
				dataProcessingConfig.getLocalDestination() : dataProcessingConfig.getRemoteDestination();

		DataOutputter outputter = generateDataOutputter(outputType, destination);
		// The reference object is created only once, so tasks made after the first call keep
		// working with later replacements.
		if(this.outputter == null) {
			this.outputter = new AtomicReference<>(outputter);
		}
		else {
			this.outputter.set(outputter);
		}
	}

	/**
	 * Initializes and configures HealthCheckPlugins.
	 * These are loaded via ServiceLoader.
	 *
	 * Plugins are configured and enabled with the values stored in the health check configuration.
	 * Missing values fall back to the plugin's own defaults.
	 */
	@Override
	public void configurePlugins()
	{
		// The config's plugin map is changed in place below, so the whole pass runs inside the
		// write-access wrapper.
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			HealthCheckConfig healthCheckConfig = ServerConfig.getInstance().getHealthCheckConfig();
			Map<String, HealthCheckPluginConfig> pluginConfigs = healthCheckConfig.getPluginConfigs();

			ServiceProvider.getServiceIterator(HealthCheckPlugin.class,
					() -> ServiceLoader.load(HealthCheckPlugin.class, this.getClass().getClassLoader()))
					.forEachRemaining(p -> {
						// Plugins found by the loader that are not server plugins are skipped and
						// get no task.
						if(p instanceof ServerHealthCheckPlugin) {
							String pluginType = p.getType();
							HealthCheckPluginConfig pluginConfig = Optional.ofNullable(pluginConfigs.get(pluginType))
									.orElseGet(HealthCheckPluginConfig::new);

							// When set, the general enable flag overrides every plugin's own
							// enabled state; else the plugin's stored enabled state applies.
							Optional.ofNullable(healthCheckConfig
									.getGeneralConfig()
									.getEnableHealthCheckPlugin())
									.or(() -> Optional.ofNullable(pluginConfig.isEnabled()))
									.ifPresent(p::setIsEnabled);
							// The UI network-usage flag follows the enabled state of the
							// system-stats plugin.
							if(p instanceof AbstractDynamicSystemStatsHealthCheckPlugin) {
								UIHealthCheckReportingService.INSTANCE.setEnableNetworkUsage(p.isEnabled());
							}

							// Stored interval values win; where one is missing, the plugin keeps
							// its own default.
							if(p instanceof RepeatingHealthCheckPlugin) {
								RepeatingHealthCheckPlugin rp = (RepeatingHealthCheckPlugin)p;
								Optional.ofNullable(pluginConfig.getIntervalType())
										.ifPresent(rp::setIntervalType);
								Optional.ofNullable(pluginConfig.getCheckInterval())
										.ifPresent(rp::setCheckInterval);
							}

							// Write the effective plugin settings back into the stored configuration
							if(p instanceof RepeatingHealthCheckPlugin) {
								// Writing the plugin's effective values back means defaults used
								// for missing entries become part of the stored config.
								RepeatingHealthCheckPlugin rp = (RepeatingHealthCheckPlugin)p;
								pluginConfig.setCheckInterval(rp.getCheckInterval());
								pluginConfig.setIntervalType(rp.getIntervalType());
							}
							pluginConfig.setEnabled(p.isEnabled());
							pluginConfig.setType(p.getType());
							pluginConfig.setDisplayName(p.getDisplayName());
							pluginConfig.setDescription(p.getDescription());
							// Stored under the plugin type, so an entry that was missing is now
							// created.
							pluginConfigs.put(pluginType, pluginConfig);

							// Creating the task reads outputter::get, so configureDataProcessors
							// must have run first.
							tasks.put(p, createPluginTask(p));
						}
					});
		});
	}

	/**
	 * Notify the ServerHealthCheckManager that the HealthCheck configuration has changed.
	 * False cancels all running tasks, true starts the tasks of plugins that are not enabled yet.
	 *
	 * @param enableHealthCheck whether HealthCheck is enabled
	 */
	@Override
	public void configChanged(boolean enableHealthCheck)
	{
		// Only re-enabling resets the transmitter's failure count; disabling leaves it as is.
		if(enableHealthCheck) {
			restTransmitter.resetExceptionCount();
		}
		tasks.forEach((plugin, task) -> {
			// Disabling stops every task and clears each plugin's flag, so startupPlugins will not
			// reschedule them.
			if(!enableHealthCheck) {
				taskManager.stopTask(task);
				plugin.setIsEnabled(false);
			} else if(!plugin.isEnabled()) {
				if(plugin instanceof RepeatingHealthCheckPlugin) {
					RepeatingHealthCheckPlugin repeatingPlugin = (RepeatingHealthCheckPlugin)plugin;
					long period = repeatingPlugin.getIntervalType().typeIntervalAmount * repeatingPlugin.getCheckInterval();
					taskManager.scheduleRepeatingTask(task, period, plugin.getInitialDelay());
				}
				else {
					// Unlike startupPlugins, this path schedules a one-shot task without the
					// plugin's initial delay.
					taskManager.scheduleTask(task);
				}
				plugin.setIsEnabled(true);
			}
			if(plugin instanceof AbstractDynamicSystemStatsHealthCheckPlugin) {
				UIHealthCheckReportingService.INSTANCE.setEnableNetworkUsage(plugin.isEnabled());
			}
		});
	}

	/**
	 * Creates the task to run the Server Plugins.
	 *
	 * @param plugin the Server Plugin
	 * @return a HealthCheckTask with ServerHealthCheckPlugin
	 */
	public HealthCheckTask createPluginTask(HealthCheckPlugin plugin)
	{
		// The runnable receives suppliers, not values, so it reads the current outputter and
		// identity on each run.
		return new HealthCheckTask(plugin.getType(),
				new ServerHealthCheckRunnable(
					plugin,
					outputter::get,
					computerName::get,
					licenseSerial::get,
					configUuid::get,
					startEpochSecond
				));
	}

	/**
	 * Generates DataOutputters.
	 *
	 * @param outputType the output type
	 * @param destination the output destination
	 * @return DataOutputter
	 */
	@Override
	public DataOutputter generateDataOutputter(@NotNull HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType,
									  @NotNull String destination) {
		// Any type other than REMOTE, including LOCAL, gives a local outputter.
		return outputType == HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.REMOTE
				? new RestDataOutputter(softwareVersion, remotePublishTimeout, remoteBatchSize, destination, restTransmitter)
				: new LocalDataOutputter(destination);
	}

	private Thread createThread(Runnable runnable)
	{
		Thread t = new Thread(runnable);
		// Routes exceptions from a task thread to handleUncaughtError instead of the default
		// handler.
		t.setUncaughtExceptionHandler(this::handleUncaughtError);
		return t;
	}

	private String localHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch(UnknownHostException e)
		{
			return "";
		}

	}

    /**
     * Handles Exceptions from each HealthCheck thread.
     *
     * @param t The HealthCheck thread that threw the Exception.
     * @param e The Exception that the HealthCheck plugin tasks/threads threw.
     */
	private void handleUncaughtError(@NotNull Thread t, Throwable e)
	{
		// A HealthCheckException means the failure threshold was exceeded, so all plugins are
		// turned off. Any other error is only logged, and later scheduled runs continue.
		if(e instanceof HealthCheckException) {
			Logger.info(Text.safeValueOf(
					String.format(
							"Shutting Down the Server HealthCheck Plugins for %s, because the ExceptionCount exceeded the threshold",
							computerName
					)
			));
			/* Disable all plugins so the running tasks get stopped and do not fail again.
			 */
			configChanged(false);
		} else {
			Logger.debug(this.getClass().getName(), Text.safeValueOf(String.format("Error in HealthCheck task thread %s", t.getName())), e);
		}
	}
}
