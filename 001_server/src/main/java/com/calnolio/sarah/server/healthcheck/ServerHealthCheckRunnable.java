/*
 * Performs one run of a health-check plugin. If the license is valid and not expired, it wraps any
 * data the plugin produces in a header and passes it to the current outputter. Identity values and
 * the outputter come from suppliers, so changes made between runs are picked up. Any exception is
 * passed to the running thread's uncaught-exception handler instead of escaping run.
 */
package com.calnolio.sarah.server.healthcheck;

import com.calnolio.healthcheck.output.DataOutputter;
import com.calnolio.healthcheck.plugins.HealthCheckPlugin;
import com.calnolio.lisa.license.License;
import com.calnolio.sarah.server.healthcheck.header.ServerHealthCheckHeader;
import com.calnolio.sarah.server.license.LicenseController;

import java.time.Clock;
import java.util.function.Supplier;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class ServerHealthCheckRunnable implements Runnable {

    @NotNull
    private final HealthCheckPlugin plugin;
    @NotNull
    private final Supplier<DataOutputter> outputterSupplier;

    @NotNull
    private final Supplier<String> computerNameSupplier;

    @NotNull
    private final Supplier<String> licenseSerialSupplier;

    @NotNull
    private final Supplier<String> configUuidSupplier;
    /**
     * The same start time goes into every header; only the current time changes from run to run.
     */
    private final long startEpochSecond;

    ServerHealthCheckRunnable(@NotNull HealthCheckPlugin plugin,
                              @NotNull Supplier<DataOutputter> outputterSupplier,
                              @NotNull Supplier<String> computerNameSupplier,
                              @NotNull Supplier<String> licenseSerialSupplier,
                              @NotNull Supplier<String> configUuidSupplier,
                              long startEpochSecond)
    {
        this.plugin = plugin;
        this.outputterSupplier = outputterSupplier;
        this.computerNameSupplier = computerNameSupplier;
        this.licenseSerialSupplier = licenseSerialSupplier;
        this.configUuidSupplier = configUuidSupplier;
        this.startEpochSecond = startEpochSecond;
    }

    @Override
    public void run() {
        try {
            String pluginType = plugin.getType();
            Logger.debug(this.getClass().getName(),
                    Text.valueOf("Running HealthCheck plugin " + pluginType), null);

            License license = LicenseController.getInstance().getLicense();

            // An invalid or expired license skips output for this run without raising an error,
            // and the next scheduled run checks again.
            if (!license.isLicenseInvalid() && !license.isExpired()) {
                // An empty result from the plugin means nothing is written for this run.
                plugin.generateHealthCheckData()
                        .ifPresent((data) ->
                        {
                            long currentTime = Clock.systemUTC().instant().getEpochSecond();

                            ServerHealthCheckHeader header = new ServerHealthCheckHeader(
                                    computerNameSupplier.get(),
                                    licenseSerialSupplier.get(),
                                    configUuidSupplier.get(),
                                    startEpochSecond,
                                    currentTime,
                                    plugin.getVersion(),
                                    1L
                            );

                            // The outputter is fetched at output time, so a replacement made by
                            // configureDataProcessors takes effect here.
                            outputterSupplier.get().outputData(pluginType, header, data);
                        });
            }
        } catch (Exception e) {
            Thread t = Thread.currentThread();
            // Passes the exception to the handler installed by the manager's thread factory. A
            // HealthCheckException there can turn off every plugin.
            t.getUncaughtExceptionHandler().uncaughtException(t,e);
        }
    }
}
