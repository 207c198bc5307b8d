package com.calnolio.sarah.server.misc;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * The file in the installation directory that tells the launcher to start the running version
 * again instead of a new one, e.g. when an update fails. It names the version that asked for it.
 */
public final class LauncherConfig {

    private static final String FILE_NAME = "launcher.properties";
    private static final String FALLBACK_VERSION_KEY = "fallbackVersion";

    private LauncherConfig() {
    }

    private static Path file() {
        return SarahPathes.getInstance().getInstallationDir().resolve(FILE_NAME);
    }

    /**
     * Lets the launcher fall back to the running version at the next start.
     */
    public static void activateFallbackToCurrentVersion() {
        Properties properties = new Properties();
        properties.setProperty(FALLBACK_VERSION_KEY, VersionService.getSoftwareVersion().toPersistent());
        try (OutputStream out = Files.newOutputStream(file())) {
            properties.store(out, "launcher configuration");
        } catch (IOException e) {
            Logger.fatal(Text.safeValueOf("could not write the launcher configuration " + file()), e);
        }
    }

    /**
     * @return the version that asked the launcher to fall back to it, null if none did
     */
    @Nullable
    public static SoftwareVersion getVersionThatRequestedFallBack() {
        Path file = file();
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.fatal(Text.safeValueOf("could not read the launcher configuration " + file), e);
            return null;
        }
        String version = properties.getProperty(FALLBACK_VERSION_KEY);
        return version == null ? null : SoftwareVersion.fromPersistent(version);
    }

    /**
     * Removes the launcher configuration, so the launcher starts as usual.
     */
    public static void delete() {
        try {
            Files.deleteIfExists(file());
        } catch (IOException e) {
            Logger.fatal(Text.safeValueOf("could not delete the launcher configuration " + file()), e);
        }
    }
}
