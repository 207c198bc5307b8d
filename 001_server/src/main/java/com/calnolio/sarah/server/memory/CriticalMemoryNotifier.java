/*
 * Decides whether a critical-memory email is due and sends it. notifyCriticalMemoryUsage first
 * checks the config switch and a 24-hour throttle. reportHighUsage then compares the largest
 * model's usage and the total loaded usage against 45 % of max memory and picks either a
 * per-database or a total warning text. The mailer callback sends that text to the MEMORY
 * recipients and logs it. The shared static lastMailTime changes only after a mail has gone out,
 * so checks below the threshold do not restart the 24-hour wait; the synchronized entry method
 * keeps two callers from passing the throttle together.
 */
package com.calnolio.sarah.server.memory;

import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigCache;
import com.calnolio.sarah.server.misc.CriticalEmailNotification;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CriticalMemoryNotifier {

    private static final long MAIL_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(24);
    /**
     * Starting at 0 makes the first qualifying check after class load pass the interval test,
     * since the current time is far beyond 24 hours.
     */
    private static long lastMailTime = 0;

    static synchronized void notifyCriticalMemoryUsage(@Nullable Map.Entry<String, Long> maxDbUsage,
                                                       long usedMemory, long maxMemory) {
        // send mails only when enabled and the application config is available
        if (!ApplicationConfig.isAvailable()
                || !((ServerConfigCache)ServerConfig.getInstance().getCacheContent()).isEnableCriticalMemoryUsageMail()) {
            return;
        }

        // Example: after a mail at time T, every call returns here until T + 86,400,000 ms.
        if (System.currentTimeMillis() - lastMailTime < MAIL_INTERVAL_MILLIS) {
            return;
        }

        // The lambda binds maxMemory, so the mailer only needs the warning text and the used value
        // that goes into the log line.
        reportHighUsage(maxDbUsage,  usedMemory,  maxMemory,
        		(text,val)->sendServerMemoryWarningEmail(text,maxMemory,val));
    }

    private static void reportHighUsage(@Nullable Map.Entry<String, Long> maxDbUsage,
                                long totalUsedMemory, long maxMemory,
                                @NotNull BiConsumer<UIText, Long> mailer) {
        if (maxDbUsage == null) {
            return;
        }

        // Both quotients are relative to maxMemory. Example: largest model 600 MB, total 1,000 MB,
        // max 1,200 MB gives 0.5 and 0.83, so the database warning names that model with 50 %.
        float maxDbUsageFloat = (float)maxDbUsage.getValue() / (float)maxMemory;
        float totalUsageFloat = (float)totalUsedMemory / (float)maxMemory;

        // report only above 45 % total usage; name the largest database if it alone exceeds 45 %
        if (Float.compare(totalUsageFloat, 0.45f) > 0 && Application.getApplicationState() == ApplicationState.RUNNING) {
            if (Float.compare(maxDbUsageFloat, 0.45f) > 0) {
                UIText text = createDatabaseWarning(maxDbUsageFloat, maxDbUsage.getKey());
                // The database's own usage, not the total, is passed on, so the log line then
                // shows that database's figure.
                mailer.accept(text, maxDbUsage.getValue());
            } else {
                UIText text = createTotalWarning(totalUsageFloat);
                mailer.accept(text, totalUsedMemory);
            }
        }
    }


    @NotNull
    private static UIText createDatabaseWarning(float maxDbUsage, @NotNull String dbName) {
        // %2 is the quotient rounded to a whole percent, e.g. 0.456 becomes 46.
        return UIText.textDE("Der kalkulatorische Speicherverbrauch Ihrer Datenbank '%1' beträgt aktuell %2 % des für den Acme Analytics Server " +
                        "konfigurierten Arbeitsspeichers. Bitte beachten Sie, " +
                        "dass der Acme Analytics Server Datenbanken nur dann lädt, wenn der kalkulatorische Speicherverbrauch aller geladenen Datenbanken " +
                        "maximal 50 % des für den Acme Analytics Server konfigurierten Arbeitsspeichers beträgt!")
                .param("%1", VarChar.valueOf(dbName))
                .param("%2", Math.round(maxDbUsage * 100))
                .build();
    }

    @NotNull
    private static UIText createTotalWarning(float totalUsage) {
        return UIText.textDE("Der kalkulatorische Speicherverbrauch aller geladenen Datenbanken beträgt aktuell %1 % des für den Acme Analytics Server " +
                        "konfigurierten Arbeitsspeichers. Bitte beachten Sie, " +
                        "dass der Acme Analytics Server Datenbanken nur dann lädt, wenn der kalkulatorische Speicherverbrauch aller geladenen Datenbanken " +
                        "maximal 50 % des für den Acme Analytics Server konfigurierten Arbeitsspeichers beträgt!")
                .param("%1", Math.round(totalUsage * 100))
                .build();
    }

    /**
     * usedMemory is whichever value reportHighUsage chose and is only used in the log line; the
     * mail body already holds the percentage.
     */
    private static void sendServerMemoryWarningEmail(UIText emailMessage, long maxMemory, long usedMemory) {
        ServerConfig config = ServerConfig.getInstance();
        String emailAddress = config.getEmailNotificationConfigManager().getConfig(EmailNotificationType.MEMORY).emailRecipients();
        CriticalEmailNotification.send(
                emailAddress,
                UIText.DE("Kritischer Speicherverbrauch"),
                emailMessage);
        Logger.info("Performance", TextBlock.safeValueOf("critical memory usage " + FileUtil.toReadableFilesizeString(usedMemory)
                + "/"
                + FileUtil.toReadableFilesizeString(maxMemory)
                + ". e-mail sent to " + emailAddress));
        // Set after sending and logging, so if send throws, the throttle is not started.
        lastMailTime = System.currentTimeMillis();
    }
}
