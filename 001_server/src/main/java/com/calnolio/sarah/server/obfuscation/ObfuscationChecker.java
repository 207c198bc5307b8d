/*
 * Answers whether a version's jars may be used. A system property set to true, in any letter case,
 * accepts every version with no check. Otherwise the jar validator decides, and any exception it
 * throws counts as a failure, which is logged as fatal and, when an update error mail is
 * configured, reported through AccessFactory.
 */
package com.calnolio.sarah.server.obfuscation;

import com.calnolio.sarah.server.config.server.ServerConfig;

import java.io.IOException;

import ln.base_data.text.Text;
import ln.base_log.Logger;

public class ObfuscationChecker {
    private static final String unobfuscatedAllowedProperty = "allow-unobfuscated-versions";

    private ObfuscationChecker() {
        // Static-only holder; throwing here also blocks creation through reflection.
        throw new IllegalStateException("Do not use me");
    }

    public static boolean isObfuscated(String version) {
        if ("true".equalsIgnoreCase(System.getProperty(unobfuscatedAllowedProperty, "false"))) {
            return true;
        }

        boolean isObfuscated;
        try {
            isObfuscated = ObfuscationConfigValidator.isValid(version);
        } catch (ObfuscationException | IOException e) {
            Logger.fatal(Text.safeValueOf("Exception occured during test for obfuscation " + version), e);
            isObfuscated = false;
        }

        if (!isObfuscated) {
            Logger.fatal(Text.safeValueOf("Found unobfuscated version: " + version + " Should not be here!"));

            if (ServerConfig.getInstance().getActivationServerConfig().getUpdateErrorMail() != null) {
                AccessFactory.reportUnobfuscatedVersion(version);
            }
        }

        return isObfuscated;
    }
}
