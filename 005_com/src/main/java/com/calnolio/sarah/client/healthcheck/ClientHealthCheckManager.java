/*
 * Runs the client's health-check plugins as scheduled tasks for the length of a server login and
 * sends their data to a local or REST outputter. On start it registers as a connection listener.
 * postLogin captures session values, then runs configureDataProcessors, configurePlugins and
 * startupPlugins in that order, because tasks capture the outputter reference that the first of
 * these builds. Each task reads its header values through suppliers over the shared atomic
 * references, so later changes reach tasks that are already running. preLogoff and stop cancel the
 * tasks, and a HealthCheckException escaping a task thread disables every plugin through
 * configChanged.
 */
package com.calnolio.sarah.client.healthcheck;

import com.calnolio.healthcheck.HealthCheckManager;
import com.calnolio.healthcheck.HealthCheckTaskManager;
import com.calnolio.healthcheck.exception.HealthCheckException;
import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.model.HealthCheckTask;
import com.calnolio.healthcheck.output.DataOutputter;
import com.calnolio.healthcheck.output.LocalDataOutputter;
import com.calnolio.healthcheck.plugins.AbstractDynamicSystemStatsHealthCheckPlugin;
import com.calnolio.healthcheck.plugins.AbstractUserInterfaceHealthCheckPlugin;
import com.calnolio.healthcheck.plugins.HealthCheckPlugin;
import com.calnolio.healthcheck.plugins.RepeatingHealthCheckPlugin;
import com.calnolio.healthcheck.rest.HealthCheckRestTransmitter;
import com.calnolio.healthcheck.rest.HealthCheckRestTransmitterImpl;
import com.calnolio.healthcheck.service.UIHealthCheckReportingService;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.program.ProgramPaths;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionListener;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.config.SarahModelClientConfig;
import com.calnolio.sarah.client.healthcheck.config.ClientDataProcessingConfig;
import com.calnolio.sarah.client.healthcheck.config.ClientGeneralConfig;
import com.calnolio.sarah.client.healthcheck.config.ClientHealthCheckConfig;
import com.calnolio.sarah.client.healthcheck.config.ClientHealthCheckPluginConfig;
import com.calnolio.sarah.shared.healthcheck.output.RestDataOutputter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.time.Clock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class ClientHealthCheckManager extends AbstractApplicationComponent implements HealthCheckManager, SarahConnectionListener {

	/**
	 * Key under which the application registry holds the single manager; both the builder and
	 * getInstance use it.
	 */
	private static final ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(ClientHealthCheckManager.class);

	public static ApplicationComponentBuilder createApplicationComponentBuilder(Class pluginClass) {
		// The factory is deferred, so the manager and its config reads are created only when the
		// application builds the component; pluginClass limits which loaded plugins it will run.
		return new DefaultApplicationComponentBuilder(componentId, true, () -> new ClientHealthCheckManager(pluginClass));
	}

	public static ClientHealthCheckManager getInstance() {
		return (ClientHealthCheckManager) Application.getApplicationComponent(componentId);
	}

	private final HealthCheckTaskManager taskManager;
	/**
	 * Not final: configureDataProcessors replaces the whole reference on every call, and it stays
	 * null until the first call, so tasks created earlier keep reading the outputter they were
	 * built with.
	 */
	private AtomicReference<DataOutputter> outputter;
	/**
	 * One task per plugin accepted by configurePlugins; filled at login and cleared at logoff.
	 */
	private final Map<HealthCheckPlugin, HealthCheckTask> pluginTasks;
	/**
	 * These header values start as empty strings and every task reads them through suppliers at
	 * each run, so values set by postLogin or configureDataProcessors reach tasks already created.
	 */
	private final AtomicReference<String> computerName = new AtomicReference<>("");
	private final AtomicReference<String> computerId = new AtomicReference<>("");
	private final AtomicReference<String> status = new AtomicReference<>("");
	private final AtomicReference<String> sessionId = new AtomicReference<>("");
	private final AtomicReference<String> userId = new AtomicReference<>("");
	/**
	 * Captured once in the constructor and used as the header start time of every report.
	 */
	private final long startEpochSecond;
	private final SoftwareVersion softwareVersion;
	private Long remotePublishTimeout;
	private int remoteBatchSize;
	private final HealthCheckRestTransmitter transmitter;
	/**
	 * Global switch applied to every plugin in configurePlugins; postLogin may overwrite it from
	 * the server, and an escaping HealthCheckException sets it to false.
	 */
	private boolean healthChecksEnabled = true;

	@NotNull
	private final Class pluginClass;

	private ClientHealthCheckManager(
			@NotNull
			Class pluginClass) {
		softwareVersion = VersionService.getSoftwareVersion();
		taskManager = new HealthCheckTaskManager(this::createThread);
		pluginTasks = new HashMap<>();

		// Rebuilds the computer id as a string from the two halves stored in the program
		// directory's computer info.
		computerId.set(UUID.valueOf(
				ProgramPaths.get().programDirectory.computerInfo().computerID.mostSignificantBits,
				ProgramPaths.get().programDirectory.computerInfo().computerID.leastSignificantBits
		).stringValue());

		startEpochSecond = Clock.systemUTC().instant().getEpochSecond();

		ClientHealthCheckConfig clientHealthCheckConfig = SarahClientConfig.getSarahClientConfigInstance().getClientHealthCheckConfig();
		ClientGeneralConfig clientGeneralConfig = clientHealthCheckConfig.getClientGeneralConfig();
		final String trustStoreLocation = clientGeneralConfig.getTrustStoreLocation();
		final String trustStorePassword = clientGeneralConfig.getTrustStorePassword();
		// Built once from the trust store settings and shared by every REST outputter this manager
		// creates.
		transmitter = new HealthCheckRestTransmitterImpl(trustStoreLocation, trustStorePassword);
		this.pluginClass = pluginClass;
	}

	@Override
	protected void executeStart() {
		// Login callbacks reach this manager only after it registers here; executePrepareStop
		// removes the registration before executeStop stops the tasks.
		accessBridge().addSarahConnectionListener(this);
	}

	@Override
	protected void executePrepareStop() {
		accessBridge().removeSarahConnectionListener(this);
	}

	@Override
	protected void executeStop() {
		shutdownPlugins();
		transmitter.stopConnection();
	}

	@Override
	public void postLogin() {
		// Session values are read from the virtual socket before the plugins are configured, so
		// the first report from each task already carries them.
		status.set(accessBridge().getVirtualSocket().getStatus(35));
		sessionId.set(accessBridge().getVirtualSocket().getSessionID());
		// Admin sessions report a fixed constant user id; other sessions report the anonymous user
		// id from the access bridge.
		if (accessBridge().getVirtualSocket().readSessionInformation().isAdminSession()) {
			userId.set("00000000-0000-0000-0000-000000000000");
		} else {
			userId.set(accessBridge().getUser().getAnonymousUser());
		}
		License license = accessBridge().getLicense();
		// An invalid or expired license is only logged here; each ClientHealthCheckRunnable checks
		// the license itself and skips its run.
		if (license.isLicenseInvalid() || license.isExpired()) {
			Logger.debug(getClass().getName(), Text.safeValueOf("Server has invalid License"));
		}

		final String enableHealthCheck = accessBridge().getVirtualSocket().getStatus(36);

		// A missing value keeps the current flag. Otherwise Boolean.parseBoolean enables checks
		// only for a case-insensitive "true", so a value such as "yes" or "1" disables them.
		if (enableHealthCheck != null) {
			healthChecksEnabled = Boolean.parseBoolean(enableHealthCheck);
		}

		// Order matters: the outputter must exist before configurePlugins creates tasks, because
		// createPluginTask binds to the current outputter reference, and startupPlugins schedules
		// only what configurePlugins put in pluginTasks.
		configureDataProcessors();
		configurePlugins();
		startupPlugins();
	}

	@Override
	public void preLogoff() {
		shutdownPlugins();
		// Clearing the map lets the next login's configurePlugins start empty, so startupPlugins
		// does not reschedule tasks for the old plugin instances.
		pluginTasks.clear();
	}

	/**
	 * Applies a new global on/off state to every known plugin without changing healthChecksEnabled
	 * itself. Disabling stops each task and marks its plugin disabled. Enabling reschedules only
	 * plugins that are currently disabled, using the same interval arithmetic as startupPlugins,
	 * and schedules non-repeating tasks with no initial delay argument. The transmitter's
	 * exception count is reset only while the field is true, so the call from
	 * handleUncaughtException leaves the count as it is.
	 */
	public void configChanged(boolean newEnableHealthChecks) {
		if (healthChecksEnabled) {
			transmitter.resetExceptionCount();
		}
		pluginTasks.forEach(
				(plugin, task) -> {
					if (!newEnableHealthChecks) {
						taskManager.stopTask(task);
						plugin.setIsEnabled(false);
					} else {
						if (!plugin.isEnabled()) {
							if (plugin instanceof RepeatingHealthCheckPlugin) {
								RepeatingHealthCheckPlugin repeatingHealthCheckPlugin = (RepeatingHealthCheckPlugin) plugin;
								// The repeat period is the interval type's amount times the
								// configured count. For example, an amount of 60 with a check
								// interval of 5 gives 300, which goes to the task manager together
								// with the plugin's initial delay.
								long intervalNum = repeatingHealthCheckPlugin.getIntervalType().typeIntervalAmount * repeatingHealthCheckPlugin.getCheckInterval();
								taskManager.scheduleRepeatingTask(task, intervalNum, plugin.getInitialDelay());
							} else {
								taskManager.scheduleTask(task);
							}
							plugin.setIsEnabled(true);
						}
					}
					// The UI reporting service mirrors the enabled state of the dynamic system
					// stats plugin, so its network usage collection follows the same switch.
					if (plugin instanceof AbstractDynamicSystemStatsHealthCheckPlugin) {
						UIHealthCheckReportingService.INSTANCE.setEnableNetworkUsage(plugin.isEnabled());
					}
				}
		);
	}

	/**
	 * Reads the general and data-processing config to derive the computer name and the outputter,
	 * and writes defaults back into the config so the stored settings match what is used.
	 */
	public void configureDataProcessors() {
		ClientHealthCheckConfig clientHealthCheckConfig = SarahClientConfig.getSarahClientConfigInstance().getClientHealthCheckConfig();
		ClientGeneralConfig clientGeneralConfig = clientHealthCheckConfig.getClientGeneralConfig();
		ClientDataProcessingConfig clientDataProcessingConfig = clientHealthCheckConfig.getClientDataProcessingConfig();

		// General Config
		Optional.ofNullable(clientGeneralConfig.getComputerName())
				.filter(Predicate.not(String::isBlank))
				.ifPresentOrElse(
						computerName::set,
						() -> { // generate computer name based on the hostname and model
							// A null or blank configured name is replaced by "host: model" and
							// reconciled into the general config, so later calls find a non-blank
							// name and keep it.
							computerName.set(defaultComputerName());

							Map<String, Object> updatedComputerName = new HashMap<>();
							updatedComputerName.put("computerName", computerName.get());
							clientHealthCheckConfig.getClientGeneralConfig().reconcileWith(updatedComputerName);
						}
				);

		// Data Processing Config
		remotePublishTimeout = clientDataProcessingConfig.getRemotePublishTimeout();
		// Timeout and batch size must be set before generateDataOutputter, which passes them to
		// the REST outputter.
		remoteBatchSize = clientDataProcessingConfig.getRemoteBatchSize();
		// A missing output type defaults to LOCAL and is stored back into the config.
		HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType =
				Optional.ofNullable(clientDataProcessingConfig.getOutputType())
						.orElse(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.LOCAL);
		clientDataProcessingConfig.setOutputType(outputType);
		String outputDestination;
		// The destination follows the type: the local destination for LOCAL, the remote
		// destination for any other type.
		if (outputType == HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.LOCAL) {
			outputDestination = clientDataProcessingConfig.getLocalDestination();
		} else {
			outputDestination = clientDataProcessingConfig.getRemoteDestination();
		}
		DataOutputter localOutputter = generateDataOutputter(outputType, outputDestination);
		// A new reference replaces the old one rather than updating it, so only tasks created
		// after this call see the new outputter.
		outputter = new AtomicReference<>(localOutputter);
	}

	/**
	 * Discovers plugins and keeps only instances of pluginClass. For each one it applies the
	 * stored settings, records the plugin's effective settings back into the shared plugin config
	 * map, then creates its task.
	 */
	public void configurePlugins() {
		Map<String, ClientHealthCheckPluginConfig> pluginConfigs =
				SarahClientConfig.getSarahClientConfigInstance().getClientHealthCheckConfig().getPluginConfigs();
		// The iterator comes from ServiceProvider, which is given a ServiceLoader over this
		// class's class loader as its source.
		Iterator<HealthCheckPlugin> healthCheckPlugins = ServiceProvider.getServiceIterator(
				HealthCheckPlugin.class,
				() -> ServiceLoader.load(HealthCheckPlugin.class, getClass().getClassLoader()));
		healthCheckPlugins.forEachRemaining(
				plugin -> {
					if (pluginClass.isInstance(plugin)) {
						String pluginKey = plugin.getType();
						// A plugin without a stored entry gets a fresh default config, which is
						// filled in below and added to the map.
						ClientHealthCheckPluginConfig pluginConfig =
								Optional.ofNullable(pluginConfigs.get(pluginKey))
										.orElseGet(ClientHealthCheckPluginConfig::new);
						// Enablement comes from the global flag, not from the stored per-plugin
						// setting; the stored value is overwritten with it below.
						plugin.setIsEnabled(healthChecksEnabled);
						if (plugin instanceof RepeatingHealthCheckPlugin) {
							RepeatingHealthCheckPlugin repeatingHealthCheckPlugin = (RepeatingHealthCheckPlugin) plugin;
							if (plugin instanceof AbstractUserInterfaceHealthCheckPlugin) {
								UIHealthCheckReportingService.INSTANCE.setEnableUIStats(plugin.isEnabled());
							} else if (plugin instanceof AbstractDynamicSystemStatsHealthCheckPlugin) {
								UIHealthCheckReportingService.INSTANCE.setEnableNetworkUsage(plugin.isEnabled());
							}
							// Stored interval values override the plugin's defaults only when
							// present; null values leave the plugin's own values in place.
							Optional.ofNullable(pluginConfig.getIntervalType()).ifPresent(repeatingHealthCheckPlugin::setIntervalType);
							Optional.ofNullable(pluginConfig.getCheckInterval()).ifPresent(repeatingHealthCheckPlugin::setCheckInterval);
						}
						if (plugin instanceof RepeatingHealthCheckPlugin) {
							RepeatingHealthCheckPlugin repeatingHealthCheckPlugin = (RepeatingHealthCheckPlugin) plugin;
							// Writes the plugin's effective interval back, so the config holds a
							// value even when none was stored.
							pluginConfig.setCheckInterval(repeatingHealthCheckPlugin.getCheckInterval());
							pluginConfig.setIntervalType(repeatingHealthCheckPlugin.getIntervalType());
						}
						pluginConfig.setEnabled(plugin.isEnabled());
						pluginConfig.setType(plugin.getType());
						pluginConfig.setDisplayName(plugin.getDisplayName());
						pluginConfig.setDescription(plugin.getDescription());
						pluginConfigs.put(pluginKey, pluginConfig);
						// Each call adds new entries, which is why preLogoff clears the map before
						// the next login calls this again.
						pluginTasks.put(plugin, createPluginTask(plugin));
					}
				}
		);
	}

	/**
	 * Bundles the plugin with suppliers over the manager's shared fields. outputter::get is bound
	 * at this point and throws if configureDataProcessors has not run yet, because outputter is
	 * then null.
	 */
	public HealthCheckTask createPluginTask(HealthCheckPlugin plugin) {
		return new HealthCheckTask(
				plugin.getType(),
				new ClientHealthCheckRunnable(
						plugin,
						outputter::get,
						computerName::get,
						status::get,
						sessionId::get,
						computerId::get,
						userId::get,
						startEpochSecond
				)
		);
	}

	public void startupPlugins() {
		// Resetting the transmitter's exception count gives each login's run of tasks a fresh
		// count.
		transmitter.resetExceptionCount();
		pluginTasks.forEach(
				(plugin, task) -> {
					// Disabled plugins keep their task in the map, so configChanged can schedule
					// it later.
					if (!plugin.isEnabled()) {
						return;
					}
					if (plugin instanceof RepeatingHealthCheckPlugin) {
						RepeatingHealthCheckPlugin repeatingHealthCheckPlugin = (RepeatingHealthCheckPlugin) plugin;
						long intervalNum = repeatingHealthCheckPlugin.getIntervalType().typeIntervalAmount * repeatingHealthCheckPlugin.getCheckInterval();
						taskManager.scheduleRepeatingTask(task, intervalNum, plugin.getInitialDelay());
					} else {
						taskManager.scheduleTask(task, plugin.getInitialDelay());
					}
				}
		);
	}

	public void shutdownPlugins() {
		// Stops every task but keeps the map, so configChanged or startupPlugins can reschedule
		// the same tasks.
		pluginTasks.values().forEach(taskManager::stopTask);
	}
	/**
	 * The parameter also serves as the local destination. REMOTE yields a REST outputter that uses
	 * this manager's transmitter, version, timeout and batch size; any other type writes locally.
	 */
	public DataOutputter generateDataOutputter(@NotNull HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType, @NotNull String remoteDestination) {
		if (outputType == HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.REMOTE) {
			return new RestDataOutputter(softwareVersion, remotePublishTimeout, remoteBatchSize, remoteDestination, transmitter);
		} else {
			return new LocalDataOutputter(remoteDestination);
		}
	}

	/**
	 * Builds "host: model"; for example, host ws01 with model Plant gives "ws01: Plant". An
	 * unknown host gives an empty host part, and a config that is not a model config gives an
	 * empty model part. A model config without a model key throws.
	 */
	private String defaultComputerName() {
		final SarahClientConfig clientConfigInstance = SarahClientConfig.getSarahClientConfigInstance();
		String computerName = "";
		String modelName = "";
		if (clientConfigInstance instanceof SarahModelClientConfig) {
			SarahModelClientConfig modelConfig = (SarahModelClientConfig) clientConfigInstance;
			modelName = Objects.requireNonNull(modelConfig.getModelKey()).getName().stringValue();
		}
		String ownHostName;
		try {
			ownHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			ownHostName = "";
		}
		computerName = String.format("%s: %s", ownHostName, modelName);
		return computerName;
	}

	private static SarahAccessBridge accessBridge() {
		// The lookup runs inside doPrivileged, so it uses this class's permissions rather than
		// those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * Thread factory for the task manager. Giving each thread handleUncaughtException is what lets
	 * exceptions forwarded by ClientHealthCheckRunnable disable the plugins.
	 */
	private Thread createThread(Runnable task) {
		final Thread thread = new Thread(task);
		thread.setUncaughtExceptionHandler(this::handleUncaughtException);
		return thread;
	}

	private void handleUncaughtException(
			@NotNull
			Thread thread, Throwable t) {
		// The log text ties a HealthCheckException to the exception-count threshold. Such an
		// exception clears the flag and stops every task through configChanged; any other error is
		// only logged with its thread name.
		if (t instanceof HealthCheckException) {
			Logger.info(Text.safeValueOf(
					String.format(
							"Shutting Down the Client HealthCheck Plugins for %s, because the ExceptionCount " +
									"exceeded the threshold",
							computerName.get()
					)
			));
			healthChecksEnabled = false;
			configChanged(healthChecksEnabled);
		} else {
			Logger.debug(
					getClass().getName(), Text.safeValueOf(
							String.format("Error in HealthCheck task thread %s", thread.getName())
					),
					t
			);
		}
	}
}
