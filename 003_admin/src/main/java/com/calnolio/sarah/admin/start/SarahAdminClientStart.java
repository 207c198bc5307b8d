package com.calnolio.sarah.admin.start;

import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.admin.SarahAdminClient;
import com.calnolio.sarah.admin.SarahAdminClientConfig;
import com.calnolio.sarah.admin.SarahAdminClientUIController;
import com.calnolio.sarah.client.DefaultExternalNavigationHandlerBuilder;
import com.calnolio.sarah.client.SarahClientOTPKeyApplicationComponent;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionController;
import com.calnolio.sarah.client.corporatedesign.CorporateDesignResourceManager;
import com.calnolio.sarah.client.healthcheck.ClientHealthCheckManager;
import com.calnolio.sarah.client.healthcheck.plugins.AdminHealthCheckPlugin;
import com.calnolio.sarah.client.help.SarahClientHelpManager;
import com.calnolio.sarah.client.log.LoggerManager;
import com.calnolio.sarah.client.misc.ResourceManager;
import com.calnolio.sarah.client.start.SarahClientStart;
import com.calnolio.singleinstance.SingleInstance;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the admin client (LNSA). The server it logs in to is named by the system property
 * {@value #SERVER_PROPERTY} (e.g. {@code http://localhost:8080}; default: port 80 on this
 * machine); the administrator logs in at the server's admin resource, without a database.
 */
public final class SarahAdminClientStart {

    public static final String PROGRAM_ID = "LNSA";

    /**
     * The system property the client's HTTP host is read from (see SarahClientConfig).
     */
    public static final String SERVER_PROPERTY = "server";

    private SarahAdminClientStart() {
    }

    public static void main(String[] args) throws IOException {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("The admin client needs a display.");
            System.exit(1);
        }
        // A second admin client of the same user ends at once; the running one keeps the lock.
        final Path lockDir = Paths.get(System.getProperty("user.home"), ".calnolio", PROGRAM_ID);
        final SingleInstance singleInstance = SingleInstanceManager.initSingleInstance(lockDir, System.err::println);
        if (!singleInstance.isLocal()) {
            singleInstance.destroy();
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (Application.getApplicationState() == ApplicationState.RUNNING) {
                Application.dispose();
            }
        }, "SarahAdminClientShutdown"));
        try {
            start(singleInstance);
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            Application.shutdown(1);
        }
    }

    /**
     * Runs the application with the admin client's components; the first frame shows the login.
     */
    public static void start(@NotNull SingleInstance singleInstance) {
        List<ApplicationComponentBuilder> builders = createComponentBuilders();
        builders.add(SarahAdminClientUIController.createApplicationComponentBuilder(singleInstance));
        builders.add(SarahAdminClient.createApplicationComponentBuilder());
        Application.runWith(builders.toArray(new ApplicationComponentBuilder[0]));
    }

    /**
     * Runs the application with the admin client's components but those of its windows (the UI
     * controller and the client that opens the frames), as a run without a display needs: the login
     * is then made through {@link SarahAccessBridge}.
     */
    public static void startWithoutWindows() {
        Application.runWith(createComponentBuilders().toArray(new ApplicationComponentBuilder[0]));
    }

    private static List<ApplicationComponentBuilder> createComponentBuilders() {
        ProgramEnvironment environment = ProgramEnvironment.get();
        // The access bridge opens the sessions of this program at the server's admin resource.
        environment.programId = PROGRAM_ID;
        SarahClientStart.startLogging(PROGRAM_ID);
        SarahConnectionController connectionController = new DefaultSarahConnectionController();
        List<ApplicationComponentBuilder> builders = new ArrayList<>();
        builders.add(SarahAdminClientConfig.createApplicationComponentBuilder(environment));
        builders.add(LoggerManager.createApplicationComponentBuilder());
        builders.add(SarahAccessBridge.createApplicationComponentBuilder(connectionController));
        builders.add(ClientStageApplicationComponent.createApplicationComponentBuilder(connectionController));
        builders.add(SarahClientOTPKeyApplicationComponent.createApplicationComponentBuilder());
        builders.add(ResourceManager.createApplicationComponentBuilder());
        builders.add(CorporateDesignResourceManager.createApplicationComponentBuilder());
        builders.add(SarahClientHelpManager.createApplicationComponentBuilder());
        // The administrator works without a database, so the model locale stays the global one:
        // the client's manager would read the attributes of a database at login.
        builders.add(new DefaultApplicationComponentBuilder(ModelLocaleManager.APPLICATION_COMPONENT_ID, false,
                () -> new ModelLocaleManager() {
                }));
        builders.add(new DefaultExternalNavigationHandlerBuilder());
        builders.add(ClientHealthCheckManager.createApplicationComponentBuilder(AdminHealthCheckPlugin.class));
        return builders;
    }
}
