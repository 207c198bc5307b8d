/*
 * Checks that the admin client's configuration is read back by a later instance. Each test builds
 * one config, sets values, then builds a second config from a fresh program environment and calls
 * load on it. user.home is pointed at a JUnit temporary folder before each test and restored after
 * it. The first test calls no stop, so the setters' values must reach samconfig.xml without it;
 * the second test reaches the file through stop.
 */
package com.calnolio.sarah.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.shared.config.authentication.SamlClientConfiguration;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin client keeps its link file choice and the server's login scheme in samconfig.xml between starts.
 */
class SarahAdminClientConfigTest {

    @TempDir
    Path home;

    private String oldHome;

    @BeforeEach
    void useTempHome() {
        oldHome = System.getProperty("user.home");
        // Runs before newConfig in each test, so the config file is resolved under the temporary
        // home.
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    private static SarahAdminClientConfig newConfig() {
        ProgramEnvironment environment = new ProgramEnvironment();
        // The default language tag is the only environment field the test sets.
        environment.defaultLanguageTag = "de";
        return (SarahAdminClientConfig) SarahAdminClientConfig.createApplicationComponentBuilder(environment)
            .createApplicationComponentInstance();
    }

    @Test
    void theLinkFileChoiceAndLoginSchemeAreReadByTheNextStart() {
        SarahAdminClientConfig written = newConfig();
        // The file the config writes to must be named samconfig.xml.
        assertEquals("samconfig.xml", written.getConfigFile().getName());
        written.setExternalAuthenticationConfiguration(new SamlClientConfiguration("/saml/login"));
        written.setAskForLinkCreation(false);

        SarahAdminClientConfig read = newConfig();
        // load is called explicitly; the test does not count on a newly built instance having read
        // the file.
        read.load();
        assertFalse(read.askForLinkFileCreation());
        assertEquals("/saml/login",
            ((SamlClientConfiguration) read.getExternalAuthenticationConfiguration()).getLoginPart());
    }

    /** A setting that is kept only in memory while the admin client runs is written when it stops. */
    @Test
    void theLoginSchemeIsWrittenWhenTheAdminClientStops() {
        SarahAdminClientConfig written = newConfig();
        written.setExternalAuthenticationConfiguration(new SamlClientConfiguration("/saml/stop"));
        // Nothing is saved between the setter and stop, so a login part found later can only have
        // been written by stop.
        written.stop();

        SarahAdminClientConfig read = newConfig();
        read.load();
        assertEquals("/saml/stop", ((SamlClientConfiguration) read.getExternalAuthenticationConfiguration()).getLoginPart());
    }
}
