/*
 * Performs one scheduled health-check run for a single plugin. It checks the server license, asks
 * the plugin for data and, when there is any, writes it with a freshly built header through the
 * current outputter. The header values and the outputter come from suppliers read at each run, so
 * the owning ClientHealthCheckManager can update them after the task exists. Any exception goes to
 * the running thread's uncaught-exception handler instead of propagating.
 */
package com.calnolio.sarah.client.healthcheck;

import com.calnolio.healthcheck.output.DataOutputter;
import com.calnolio.healthcheck.plugins.HealthCheckPlugin;
import com.calnolio.lisa.license.License;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.healthcheck.header.ClientHealthCheckHeader;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.time.Clock;
import java.util.function.Supplier;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class ClientHealthCheckRunnable implements Runnable {

	@NotNull
	private final HealthCheckPlugin plugin;

	@NotNull
	private final Supplier<DataOutputter> outputterSupplier;

	@NotNull
	private final Supplier<String> computerNameSupplier;

	@NotNull
	private final Supplier<String> statusSupplier;

	@NotNull
	private final Supplier<String> sessionIdSupplier;

	@NotNull
	private final Supplier<String> computerIdSupplier;

	@NotNull
	private final Supplier<String> userIdSupplier;

	/**
	 * Start time of the owning manager, used unchanged as the header start of every report.
	 */
	private final long startEpochSecond;

	public ClientHealthCheckRunnable(
			@NotNull
			HealthCheckPlugin plugin,
			@NotNull
			Supplier<DataOutputter> outputterSupplier,
			@NotNull
			Supplier<String> computerNameSupplier,
			@NotNull
			Supplier<String> statusSupplier,
			@NotNull
			Supplier<String> sessionIdSupplier,
			@NotNull
			Supplier<String> computerIdSupplier,
			@NotNull
			Supplier<String> userIdSupplier,
			long startEpochSecond
	) {
		this.plugin = plugin;
		this.outputterSupplier = outputterSupplier;
		this.computerNameSupplier = computerNameSupplier;
		this.statusSupplier = statusSupplier;
		this.sessionIdSupplier = sessionIdSupplier;
		this.computerIdSupplier = computerIdSupplier;
		this.startEpochSecond = startEpochSecond;
		this.userIdSupplier = userIdSupplier;
	}

	@Override
	public void run() {
		try {
			final String type = plugin.getType();
			Logger.debug(getClass().getName(), Text.valueOf("Running HealthCheck plugin " + type), null);
			License license = accessBridge().getLicense();
			// An invalid or expired license ends the run silently, so nothing is generated or
			// sent.
			if (license.isLicenseInvalid() || license.isExpired()) {
				return;
			}
			// An empty result writes nothing; the header's end time is taken only when data is
			// present.
			plugin.generateHealthCheckData().ifPresent(
					data -> {
						final long endEpochSecond = Clock.systemUTC().instant().getEpochSecond();
						ClientHealthCheckHeader header = new ClientHealthCheckHeader(
								computerNameSupplier.get(),
								statusSupplier.get(),
								sessionIdSupplier.get(),
								computerIdSupplier.get(),
								userIdSupplier.get(),
								startEpochSecond,
								endEpochSecond,
								plugin.getVersion(),
								1L
						);
						outputterSupplier.get().outputData(type, header, data);
					}
			);
		} catch (Exception e) {
			final Thread thread = Thread.currentThread();
			// Forwarding instead of rethrowing lets the handler installed by the manager's thread
			// factory react, which is how a HealthCheckException disables all plugins.
			thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
		}
	}

	private static SarahAccessBridge accessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
}
