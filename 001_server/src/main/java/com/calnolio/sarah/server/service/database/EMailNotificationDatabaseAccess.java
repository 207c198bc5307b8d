package com.calnolio.sarah.server.service.database;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_lang.ServiceProvider;
import ln.mail.MailRecipient;

import org.jetbrains.annotations.NotNull;

/**
 * <p>A provider for services to do database accesses from outside of session context.</p>
 * <p>
 * This component provides functionality required regarding e-mail notifications.
 */
public interface EMailNotificationDatabaseAccess {

    /**
     * Provides an unified entry point to this component.
     *
     * @return The component instance.
     */
    static EMailNotificationDatabaseAccess get() {
        // It looks up the same DatabaseAccessService as the other access interfaces and returns
        // only its e-mail component.
        Supplier<ServiceLoader<?>> serviceLoader = () -> ServiceLoader.load(DatabaseAccessService.class, EMailNotificationDatabaseAccess.class.getClassLoader());
        DatabaseAccessService databaseAccessService = ServiceProvider.getService(DatabaseAccessService.class, serviceLoader);

        return databaseAccessService.getEMailNotificationDatabaseAccess();
    }


    /**
     * Never null, so nothing sent gives an empty map. The keys are Lists, so two recipient groups
     * match only with equal elements in the same order.
     */
    @NotNull
    Map<List<MailRecipient>, Long> sendTaskNotifications(ProcessLogger processLogger) throws JobExecutionException;


    @NotNull
    Map<List<MailRecipient>, Long> sendReminderNotifications(ProcessLogger processLogger) throws JobExecutionException;
}
