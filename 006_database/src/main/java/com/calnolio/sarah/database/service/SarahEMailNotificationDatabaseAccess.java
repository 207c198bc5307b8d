/*
 * Builds one notification mail per eligible user with an EMailNotificationHandler and sends them
 * through the configured mail account. Both public entry points run the same pipeline, createMails
 * then sendMails, and differ only in the handler. The result maps the recipient list of each
 * successfully sent mail to its send time in milliseconds; failed mails are logged and left out.
 */
package com.calnolio.sarah.database.service;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.MyTaskEMailNotificationHandler;
import com.calnolio.sarah.database.task.EMailNotificationHandler;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.service.database.EMailNotificationDatabaseAccess;
import com.calnolio.user.database.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;
import ln.mail.MailRecipient;

import org.jetbrains.annotations.NotNull;

public class SarahEMailNotificationDatabaseAccess implements EMailNotificationDatabaseAccess {


  @Override
  public @NotNull
  Map<List<MailRecipient>, Long> sendTaskNotifications(ProcessLogger proLog) throws
          JobExecutionException {
    return sendNotifications(new MyTaskEMailNotificationHandler(), proLog);
  }

  @Override
  public @NotNull
  Map<List<MailRecipient>, Long> sendReminderNotifications(ProcessLogger proLog) throws
          JobExecutionException {
    EMailNotificationHandler handler = ModelRoot.current().getEMailNotificationHandler();
    // Without a reminder handler in the model, no mails are built and an empty map is returned.
    if (handler == null) {
      return Collections.emptyMap();
    }
    return sendNotifications(handler, proLog);
  }


  private @NotNull
  Map<List<MailRecipient>, Long> sendNotifications(@NotNull EMailNotificationHandler handler, ProcessLogger proLog) throws
          JobExecutionException {
    return sendMails(createMails(handler, proLog), proLog);
  }


  private List<MailMessage> createMails(@NotNull EMailNotificationHandler handler, ProcessLogger proLog) {
    Iterator<User> it = ModelRoot.current().getUserModel().getUserIterator();
    List<MailMessage> result = new ArrayList<>();
    while (it.hasNext()) {
      User user = it.next();
      // Users without a mail recipient or not activated are skipped before the handler is asked; a
      // null mail from the handler also means nothing is sent to that user.
      if (user.getMailRecipient() != null && user.isActivated()) {
        MailMessage mail = handler.createMailForUser(proLog, user);
        if (mail != null) {
          result.add(mail);
        }
      }
    }
    return result;
  }


  private @NotNull
  Map<List<MailRecipient>, Long> sendMails(List<MailMessage> mails, ProcessLogger proLog) throws
          JobExecutionException {
    // An empty list returns before the mail account config is read, so no account is needed when
    // nothing is due.
    if (mails.size() == 0) {
      return Collections.emptyMap();
    }
    MailAccountConfig accountConfig = ServerConfig.getInstance().getMailAccountConfig();
    // A deactivated account is logged as fatal but not thrown; the job only sees an empty result.
    if (!accountConfig.isActivated()) {
      Logger.fatal(Text.valueOf("No E-Mail-Account for sending defined"));
      return Collections.emptyMap();
    }

    Map<List<MailRecipient>, Long> result = new HashMap<>();

    //Send created Mails by using the ln.mail - Package
    try (MailMessageService mailMessageService = new MailMessageService(accountConfig)) {
      for (MailMessage mailMessage : mails) {
        long startTime = System.currentTimeMillis();
        try {
          mailMessageService.sendMail(mailMessage);
          long duration = System.currentTimeMillis() - startTime;
          // Recipient lists act as keys, so a later mail to an equal list replaces the earlier
          // duration.
          result.put(mailMessage.getRecipients(), duration);
        }
        catch (MessagingException e) {
          // A failed send is logged with its recipients (a missing personal name shows as
          // "unknown") and the loop goes on; e.g. three mails with one failure give two entries.
          long duration = System.currentTimeMillis() - startTime;
          String names = mailMessage.getRecipients().stream()
                  .map(r -> Optional.ofNullable(r.getPersonalName()).orElse("unknown") + " (E-Mail: " + r.getEmail() + ")")
                  .collect(Collectors.joining(", "));
          proLog.logError(e, Text.valueOf(String.format("Sending E-Mail to '%s' failed (duration: %dms).", names, duration)));
        }
      }
    }
    catch (IOException e) {
      // Any IOException in the try, including one from opening or closing the service, aborts the
      // whole run as a JobExecutionException.
      throw new JobExecutionException(e);
    }
    return result;
  }
}
