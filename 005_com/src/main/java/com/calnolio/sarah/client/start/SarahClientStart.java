package com.calnolio.sarah.client.start;

import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.DefaultExternalNavigationHandlerBuilder;
import com.calnolio.sarah.client.SarahClientOTPKeyApplicationComponent;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.config.SarahModelClientConfig;
import com.calnolio.sarah.client.corporatedesign.CorporateDesignResourceManager;
import com.calnolio.sarah.client.healthcheck.ClientHealthCheckManager;
import com.calnolio.sarah.client.healthcheck.plugins.ClientHealthCheckPlugin;
import com.calnolio.sarah.client.help.SarahClientHelpManager;
import com.calnolio.sarah.client.log.LoggerManager;
import com.calnolio.sarah.client.misc.ResourceManager;
import com.calnolio.sarah.client.sections.attribute.SarahClientModelLocaleManager;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoApplicationComponent;
import com.calnolio.sarah.shared.log.SLFLogger;
import com.calnolio.summa.client.SummaClientUIController;

import java.util.stream.Stream;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.application.spi.ApplicationComponentBuilder;

/**
 * Starts the client (LNFC). The system property {@value #SERVER_PROPERTY} names the server (e.g.
 * "http://localhost:8080"), {@value #DATABASE_PROPERTY} the model key of the database that the
 * login window offers; the client's configuration (clarkconfig.xml) keeps the last ones used.
 */
public final class SarahClientStart {

    /**
     * Read by the client's HTTP host (see SarahClientConfig).
     */
    public static final String SERVER_PROPERTY = "server";
    public static final String DATABASE_PROPERTY = "sarah.client.database";

    private static final java.util.concurrent.atomic.AtomicBoolean LOGGING_STARTED = new java.util.concurrent.atomic.AtomicBoolean();

    private SarahClientStart() {
    }

    public static void main(String[] args) {
        // an ended process (SIGTERM, System.exit) stops the application first, so the client logs off
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (Application.getApplicationState() == ApplicationState.RUNNING) {
                Application.dispose();
            }
        }, "SarahClientShutdown"));
        try {
            start(ModelClient.createApplicationComponentBuilder(), SummaClientUIController.createApplicationComponentBuilder());
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            Application.shutdown(1);
        }
    }

    /**
     * The default logging configuration writes the program's daily files to its log folder; once a process, since
     * the log rotation that SLFLogger starts can't start again after the application stopped it.
     */
    public static void startLogging(String programId) {
        if (LOGGING_STARTED.compareAndSet(false, true)) {
            SLFLogger.start(Application.getApplicationPaths().getLogDir().getPath(), programId);
        }
    }

    /**
     * Runs the application with the client's components and the given ones (the client and its UI
     * controller; a test may leave them out).
     */
    public static void start(ApplicationComponentBuilder... clientComponents) {
        ProgramEnvironment environment = ProgramEnvironment.get();
        environment.programId = "LNFC";
        environment.executionContext = System.getProperty(DATABASE_PROPERTY, environment.executionContext);
        startLogging(environment.programId);
        DefaultSarahConnectionController connectionController = new DefaultSarahConnectionController();
        Application.runWith(Stream.concat(Stream.of(
                SarahModelClientConfig.createApplicationComponentBuilder(environment),
                LoggerManager.createApplicationComponentBuilder(),
                SarahAccessBridge.createApplicationComponentBuilder(connectionController),
                ClientStageApplicationComponent.createApplicationComponentBuilder(connectionController),
                SarahClientOTPKeyApplicationComponent.createApplicationComponentBuilder(),
                ResourceManager.createApplicationComponentBuilder(),
                CorporateDesignResourceManager.createApplicationComponentBuilder(),
                SarahClientHelpManager.createApplicationComponentBuilder(),
                SarahClientModelLocaleManager.createApplicationComponentBuilder(),
                NodeMetaInfoApplicationComponent.createApplicationComponentBuilder(),
                new DefaultExternalNavigationHandlerBuilder(),
                ClientHealthCheckManager.createApplicationComponentBuilder(ClientHealthCheckPlugin.class)),
                Stream.of(clientComponents)).toArray(ApplicationComponentBuilder[]::new));
    }
}
