package com.calnolio.sarah.client.start;

import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.SarahClientOTPKeyApplicationComponent;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.config.SarahModelClientConfig;
import com.calnolio.sarah.servlet.start.SarahServerStart;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.application.spi.DefaultApplicationComponentBuilder;

/**
 * A server ({@link SarahServerStart}'s main) in a process of its own, on a free port with a data
 * folder of its own, for the start tests of the client and the admin client: server and client each
 * run an application, which is one per process.
 */
public final class ServerProcess {

    private final Path folder;
    private final Process process;
    public final int port;
    /** The server that a restart started in place of the first one (by the launcher's stand-in). */
    private ProcessHandle restarted;

    private ServerProcess(Path folder, Process process, int port) {
        this.folder = folder;
        this.process = process;
        this.port = port;
    }

    /**
     * Starts the server in the folder, with the class path of the running test but the client's
     * parts, whose services the server must not find: those of the given classes.
     */
    public static ServerProcess start(Path folder, Class<?>... clientParts) throws IOException {
        return start(SarahServerStart.class, folder, clientParts);
    }

    /**
     * Starts a server as {@link #start} does, which the test's own call then licenses ({@link LicensedServer}).
     */
    public static ServerProcess startLicensed(Path folder, Class<?>... clientParts) throws IOException {
        return start(LicensedServer.class, folder, clientParts);
    }

    private static ServerProcess start(Class<?> main, Path folder, Class<?>... clientParts) throws IOException {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true",
                "-D" + SarahServerStart.DATA_DIR_PROPERTY + "=" + folder.resolve("server-data"),
                "-D" + SarahServerStart.HTTP_PORT_PROPERTY + "=" + port,
                "-cp", serverClassPath(clientParts),
                main.getName());
        return new ServerProcess(folder, new ProcessBuilder(command)
                .directory(folder.toFile())
                .redirectErrorStream(true)
                .redirectOutput(folder.resolve("server.log").toFile())
                .start(), port);
    }

    private static String serverClassPath(Class<?>... clientParts) throws IOException {
        List<Path> entries = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.isEmpty())
                .map(entry -> Paths.get(entry).toAbsolutePath())
                .collect(Collectors.toList());
        // Surefire may hand the class path on in the manifest of a jar of its own.
        if (entries.size() == 1 && entries.get(0).toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(entries.get(0).toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (classPath != null) {
                    URI base = entries.get(0).toUri();
                    entries = Arrays.stream(classPath.trim().split(" +"))
                            .map(entry -> Paths.get(base.resolve(entry)).toAbsolutePath())
                            .collect(Collectors.toList());
                }
            }
        }
        // This helper's own folder stays: it holds no services, and the licensed server's main.
        Set<Path> left = Arrays.stream(clientParts).map(ServerProcess::location).collect(Collectors.toSet());
        return entries.stream()
                .filter(entry -> !left.contains(entry))
                .map(Path::toString)
                .collect(Collectors.joining(File.pathSeparator));
    }

    private static Path location(Class<?> type) {
        try {
            return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits up to three minutes for the server to answer at /info.
     */
    public void waitUntilAnswering() throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
        while (System.currentTimeMillis() < deadline) {
            if (restarted == null ? !process.isAlive() : !restarted.isAlive()) {
                throw new IllegalStateException("The server ended:\n" + log());
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/info").openConnection();
                connection.setConnectTimeout(2_000);
                connection.setReadTimeout(10_000);
                try {
                    if (connection.getResponseCode() == 200) {
                        return;
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException notYet) {
                // not listening yet
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("The server did not answer on port " + port + ":\n" + log());
    }

    /**
     * Waits for the server to end for its restart, finds the server it started on the same data folder, and waits
     * for that one to answer on the same port; {@link #stop} then stops it.
     */
    public void awaitRestart() throws Exception {
        if (!process.waitFor(2, TimeUnit.MINUTES)) {
            throw new IllegalStateException("The server did not end for its restart:\n" + log());
        }
        String dataDir = "-D" + SarahServerStart.DATA_DIR_PROPERTY + "=" + folder.resolve("server-data");
        restarted = ProcessHandle.allProcesses()
                .filter(other -> other.info().commandLine().map(commandLine -> commandLine.contains(dataDir + " ")).orElse(false))
                .findFirst().orElseThrow(() -> new IllegalStateException("No server was started again"));
        waitUntilAnswering();
    }

    /**
     * The last 80 lines of the server's output.
     */
    public String log() throws IOException {
        Path log = folder.resolve("server.log");
        if (!Files.exists(log)) {
            return "";
        }
        List<String> lines = Files.readAllLines(log);
        return String.join("\n", lines.subList(Math.max(0, lines.size() - 80), lines.size()));
    }

    public void stop() throws InterruptedException {
        // The server stops cleanly on SIGTERM (its shutdown hook disposes the application).
        ProcessHandle server = restarted != null ? restarted : process.toHandle();
        server.destroy();
        try {
            server.onExit().get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
            server.destroyForcibly();
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs the components of the admin client (program LNSA) that reach the server, without its windows.
     */
    public static void runAdministratorApplication() {
        ProgramEnvironment environment = ProgramEnvironment.get();
        environment.programId = "LNSA";
        DefaultSarahConnectionController connectionController = new DefaultSarahConnectionController();
        Application.runWith(SarahModelClientConfig.createApplicationComponentBuilder(environment),
                SarahAccessBridge.createApplicationComponentBuilder(connectionController),
                ClientStageApplicationComponent.createApplicationComponentBuilder(connectionController),
                SarahClientOTPKeyApplicationComponent.createApplicationComponentBuilder(),
                // Without a database the model locale stays the global one.
                new DefaultApplicationComponentBuilder(ModelLocaleManager.APPLICATION_COMPONENT_ID, false, () -> new ModelLocaleManager() {
                }));
    }

    /**
     * Sets the system property back to the value it had, or clears it.
     */
    public static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }
}
