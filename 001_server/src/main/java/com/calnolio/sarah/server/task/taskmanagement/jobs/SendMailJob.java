/*
 * Sends one mail, built from the configured subject and content, to each listed recipient using
 * the server's mail account settings, and logs how many were sent. When mail is disabled on the
 * server, it only logs a warning and sends nothing.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.mail.MediaDocumentMessage;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.mail.DefaultMailRecipient;
import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;
import ln.mail.MailRecipient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SendMailJob extends AbstractExecutableJob<Void>
{
   /**
    * Addresses come from "recipients"; subject and content stay null when their parameters are
    * missing.
    */
   private List<String> recipients = new ArrayList<>();
   private String subject;
   private MediaDocument content;

   SendMailJob(final Map<String,Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults)
   {
      super(executionParams, jobName, parentResults);

      if (executionParams.containsKey("recipients"))
         recipients = (List<String>)executionParams.get("recipients");

      if (executionParams.containsKey("subject"))
         subject = (String)executionParams.get("subject");

      if (executionParams.containsKey("content"))
         content = (MediaDocument)executionParams.get("content");
   }

   @Override
   public JobShutdownBehaviour getExitState()
   {
      return JobShutdownBehaviour.NONE;
   }

   @Override
   public Void call() throws Exception
   {
      final ProcessLogger logger = getLogger().logProcess(UIText.DE("Versenden der E-Mails"));

      final MailAccountConfig config = ServerConfig.getInstance().getMailAccountConfig();
      if (config.isActivated())
      {
         int numberOfSends = 0;

         // The message is built once, with a footer naming the server, and reused for every
         // recipient.
         MediaDocumentMessage msg = new MediaDocumentMessage(subject, content);
         msg.setDisplayFooter(true, ServerConfig.getInstance().getServerName());
         MailMessage message = msg.createMailMessage(ServerConfig.getInstance().buildDataFormatContext());

         // Try-with-resources closes the mail service after the last send, or as soon as a send
         // throws.
         try (MailMessageService specialTaskExportMail = new MailMessageService(config))
         {
            for (String mail : recipients)
            {
               // This local array shadows the field, but the loop already iterates the field. Each
               // address therefore gets its own mail with itself as the only recipient.
               MailRecipient[] recipients = new MailRecipient[1];
               recipients[0] = new DefaultMailRecipient(mail);
               message.setRecipients(recipients);

               specialTaskExportMail.sendMail(message);
               numberOfSends++;
            }
         }
         // With no recipients nothing is logged; if a send throws, the exception leaves call
         // before this point.
         if (numberOfSends > 0)
         {
            try
            {
               // The singular is used for exactly one mail: 1 gives "1 E-Mail versandt", 3 gives
               // "3 E-Mails versandt".
               logger.logInfo(UIText.iif(numberOfSends == 1).thenDE("%1 E-Mail versandt").otherwise("%1 E-Mails versandt").param("%1", numberOfSends).build());
            }
            catch (UserAbortedException e)
            {
               throw new RuntimeException(e);
            }
         }
      }
      else
         logger.logWarning(UIText.DE("Das Versenden von E-Mails ist auf dem Server nicht aktiviert!"));
      return null;
   }
}
