/*
 * Tests how SarahModelClientConfig persists its settings. Before each test user.home points at a
 * new temp folder, and newConfig builds every instance from the same environment settings. Each
 * test writes with stop on one instance and reads with load on a second. The tests cover user
 * name, application type, start state and the login prompt; the defaults when the file holds none
 * of these; the logging level; and proxy, logging level and date format surviving a locale
 * listener that throws during load. The last test also changes the global UILocaleManager date
 * format and sets back the value it found.
 */
package com.calnolio.sarah.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackRoot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import ln.base_data.text.Name;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client keeps the last user, application type and login settings in clarkconfig.xml between starts.
 */
class SarahModelClientConfigTest {

    /**
     * A new folder per test, so no test reads a file that another wrote.
     */
    @TempDir
    Path home;

    /**
     * Set by useTempHome and read by restoreHome; it lives only for one test.
     */
    private String oldHome;

    /**
     * Runs before each test builds a config, so anything the config writes under the user's home
     * lands in the temp folder.
     */
    @BeforeEach
    void useTempHome() {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    /**
     * Uses a new ProgramEnvironment with a fixed execution context and language tag rather than
     * the global one, so the writing and the reading instance are built alike.
     */
    private static SarahModelClientConfig newConfig() {
        ProgramEnvironment environment = new ProgramEnvironment();
        environment.executionContext = "M1";
        environment.defaultLanguageTag = "de";
        return (SarahModelClientConfig) SarahModelClientConfig.createApplicationComponentBuilder(environment)
            .createApplicationComponentInstance();
    }

    @Test
    void settingsWrittenByOneStartAreReadByTheNext() {
        SarahModelClientConfig written = newConfig();
        written.setStartState(SarahModelClientConfig.LoginStartState.INPUT);
        written.setAskForLoginOnNextStartup(false);
        written.setLastApplicationType((byte) 3);
        written.setUserName(Name.valueOf("anna"));
        // stop writes the file; the assertion below fails if it has not.
        written.stop();
        assertTrue(Files.isRegularFile(written.getConfigFile().toPath()), "the settings are written when the client stops");
        assertEquals("clarkconfig.xml", written.getConfigFile().getName());

        // A separate instance, so the values can only come from the file.
        SarahModelClientConfig read = newConfig();
        read.load();
        assertEquals(Name.valueOf("anna"), read.getUserName());
        assertEquals((byte) 3, read.getLastApplicationType());
        assertEquals(SarahModelClientConfig.LoginStartState.INPUT, read.getStartState());
        assertFalse(read.askForLoginOnNextStartup());
    }

    @Test
    void aFileWithoutLoginSettingsAsksForLoginAndKeepsNoStartState() throws Exception {
        // The file holds only lastApplicationType.
        SarahModelClientConfig config = newConfig();
        // The folder is created by hand, because no stop has run to create it.
        Files.createDirectories(config.getConfigFile().toPath().getParent());
        Files.writeString(config.getConfigFile().toPath(), "<Config lastApplicationType=\"0\"/>");
        // The start state is set to SYSTEM first, so reading NONE afterwards shows that load
        // resets it rather than leaving the earlier value.
        config.setStartState(SarahModelClientConfig.LoginStartState.SYSTEM);

        config.load();
        assertEquals(SarahModelClientConfig.LoginStartState.NONE, config.getStartState());
        assertTrue(config.askForLoginOnNextStartup());
        assertTrue(config.getUserName().isNIL());
    }

    /** The logging dialog's level is written to clarkconfig.xml when the client stops and read by the next start. */
    @Test
    void aLoggingLevelSetInTheDialogIsReadByTheNextStart() {
        // The root logger's level is changed and then set back at each level, so the test does not
        // depend on whether the getters return live objects.
        SarahModelClientConfig written = newConfig();
        LogbackConfigurable logging = written.getSlfLoggerConfig().getLogbackConfigurable();
        LogbackRoot root = logging.getLogbackRoot();
        root.setLogLevel(LogLevel.DEBUG);
        logging.setLogbackRoot(root);
        written.getSlfLoggerConfig().setLogbackConfigurable(logging);
        written.stop();

        SarahModelClientConfig read = newConfig();
        read.load();
        assertEquals(LogLevel.DEBUG, read.getSlfLoggerConfig().getLogbackConfigurable().getLogbackRoot().getLogLevel());
    }

    /**
     * Proxy, logging level and date format come back whole at the next load, also when a listener of the locale change
     * fails (as a section left open by an ended session, which asks the server while the client is not connected).
     */
    @Test
    void aFailingLocaleListenerCostsNoSettingOfTheNextLoad() {
        // Writes three kinds of setting at once: a manual proxy on port 3128, DEBUG logging and a
        // date format.
        SarahModelClientConfig written = newConfig();
        written.setWebProxyConfig(new ProxyConfig(ProxyConfig.MODE_MANUAL, "proxy.example", 3128, false, ""));
        LogbackConfigurable logging = written.getSlfLoggerConfig().getLogbackConfigurable();
        LogbackRoot root = logging.getLogbackRoot();
        root.setLogLevel(LogLevel.DEBUG);
        logging.setLogbackRoot(root);
        written.getSlfLoggerConfig().setLogbackConfigurable(logging);
        UIDateFormat shown = UILocaleManager.getUIDateFormat();
        UIDateFormat chosen = shown == UIDateFormat.ISO ? UIDateFormat.GERMAN : UIDateFormat.ISO;
        written.getUILanguageAndFormattingHolder().setUIDateFormat(chosen);
        written.stop();

        // An array, so the lambda can read a flag that the test flips later; it starts false, so
        // the listener throws during load.
        boolean[] connected = {false};
        Localizable openSection = () -> {
            if (!connected[0]) {
                throw new IllegalStateException("Not connected to the server");
            }
        };
        // Registered only weakly; the local variable keeps the listener reachable until the method
        // ends.
        UILocaleManager.getInstance().addLocalizableWeakReference(openSection);
        SarahModelClientConfig read = newConfig();
        read.load();
        // Set only after load, so every listener call during load threw.
        connected[0] = true;
        assertEquals(3128, read.getWebProxyConfig().getManualProxyPort());
        assertEquals(ProxyConfig.MODE_MANUAL, read.getWebProxyConfig().getUseMode());
        assertEquals(LogLevel.DEBUG, read.getSlfLoggerConfig().getLogbackConfigurable().getLogbackRoot().getLogLevel());
        assertEquals(chosen, read.getUILanguageAndFormattingHolder().getUIDateFormat());
        // The global locale manager also holds the loaded format, so the throwing listener did not
        // stop the format from being applied.
        assertEquals(chosen, UILocaleManager.getUIDateFormat());
        // Puts back the format found at the start for later tests. The listener is connected by
        // now, so this update does not throw.
        UILocaleManager.getInstance().updateBy(Map.of(UILocaleSettingID.UIDateFormatChooserKey.name(), shown));
    }
}
