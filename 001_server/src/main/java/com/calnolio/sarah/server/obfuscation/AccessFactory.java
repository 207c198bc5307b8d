package com.calnolio.sarah.server.obfuscation;

import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.misc.CriticalEmailNotification;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a program version found without obfuscation to the update error mail address of the
 * activation server config.
 */
final class AccessFactory {

    private AccessFactory() {
        throw new IllegalStateException("Do not use me");
    }

    /**
     * Mails the report if an update error mail address is configured and sending e-mails is
     * enabled; otherwise the finding stays only in the log, where the caller has put it.
     */
    static void reportUnobfuscatedVersion(@NotNull String version) {
        String recipients = ServerConfig.getInstance().getActivationServerConfig().getUpdateErrorMail();
        if (recipients == null || recipients.isEmpty() || !CriticalEmailNotification.isSendingEmailActivated()) {
            return;
        }
        try {
            CriticalEmailNotification.send(recipients,
                    UIText.textDE("Nicht obfuskierte Version '%1' gefunden").param("%1", Text.safeValueOf(version)).build(),
                    UIText.textDE("Auf dem Server wurde die nicht obfuskierte Version '%1' gefunden.").param("%1", Text.safeValueOf(version)).build());
        } catch (RuntimeException e) {
            // the check itself must go on even if the report fails
            Logger.fatal(e);
        }
    }
}
