package com.calnolio.sarah.database.task;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.user.database.model.User;

import ln.mail.MailMessage;

import org.jetbrains.annotations.Nullable;

/**
 * Common interface if you want to add something to the user activation mailing
 *
 * @see UserActivationMailer for additional information
 *
 */
public interface EMailNotificationHandler
{
    /**
     * Creates a new MailMessage with all constraint like number of e-mail addresses if they exist
     * in User.
     *
     * @param logger for log information
     * @param user target
     * @return can be null
     */
    @Nullable
    MailMessage createMailForUser( ProcessLogger logger, User user);
}
