/*
 * Checks the login cap and the RQL limits of the restrictions configuration, built directly or
 * read from elements, with the installation paths in a temporary folder. The cap applies only when
 * it is set to a value other than 0 and the default flag is off, and only a count above it exceeds
 * it.
 */
package com.calnolio.sarah.server.config.restriction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.server.config.TempInstallation;

import java.nio.file.Path;

import ln.xml.LNElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cap on logins: off by default, read from older files by their count alone, and exceeded
 * only above the cap.
 */
class RestrictionsConfigTest
{
    @TempDir
    static Path installationDir;

    @BeforeAll
    static void systemDatabaseInATempFolder()
    {
        TempInstallation.use(installationDir);
    }

    /**
     * Imports the element through the builder and builds the configuration from it.
     */
    private static RestrictionsConfig read(LNElement element)
    {
        return new RestrictionsConfigBuilder().importLNElement(element).build();
    }

    @Test
    void theLoginCapHoldsOnlyWhenSetAndIsExceededAboveIt()
    {
        RestrictionsConfig capped = read(new LNElement("RestrictionConfig").setAttribute("maxLoginCount", "10"));
        // With cap 10, a count of 10 is allowed and 11 exceeds it.
        assertFalse(capped.loginCountExceeded(10));
        assertTrue(capped.loginCountExceeded(11));

        // Nothing set means no cap, not even at 1000.
        assertFalse(new RestrictionsConfigBuilder().build().loginCountExceeded(1000));
        // A cap of 0 means no cap.
        assertFalse(read(new LNElement("RestrictionConfig").setAttribute("maxLoginCount", "0")).loginCountExceeded(1));
        // useDefaultMaxCountLimit set to true disregards the cap of 10, so 11 passes.
        assertFalse(read(new LNElement("RestrictionConfig").setAttribute("maxLoginCount", "10")
            .setAttribute("useDefaultMaxCountLimit", "true")).loginCountExceeded(11));

        // The cap survives writing and reading back.
        RestrictionsConfig again = read(capped.getLNElement());
        assertTrue(again.loginCountExceeded(11));
        assertEquals(10, again.getMaxLoginCount());
    }

    @Test
    void ownRqlLimitsAreKeptWhenTheDefaultsAreOff()
    {
        // With the defaults off, the own read and write limits are the current ones.
        RestrictionsConfig own = new RestrictionsConfigBuilder().setUseRQLDefaultReadLimit(false).setRQLReadLimit(50)
            .setUseRQLDefaultWriteLimit(false).setRQLWriteLimit(5).build();
        assertEquals(50, own.getCurrentRQLReadLimit());
        assertEquals(5, own.getCurrentRQLWriteLimit());

        // An element of the older RQLRequestLimitConfig form is still read: readLimit 50 with its
        // default off gives 50.
        RestrictionsConfig legacy = new RestrictionsConfigBuilder().importLegacyRQLRequestLimitXMLElement(
            new LNElement("RQLRequestLimitConfig").setAttribute("readLimit", "50").setAttribute("useDefaultReadLimit", "false"))
            .build();
        assertEquals(50, legacy.getCurrentRQLReadLimit());
    }
}
