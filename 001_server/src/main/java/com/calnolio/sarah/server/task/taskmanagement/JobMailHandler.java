package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.config.server.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.mail.DefaultMailRecipient;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;
import ln.mail.TextMailPart;

import org.jetbrains.annotations.NotNull;

/**
 * Mails the log of a job run to the recipients of the job, once: when the job has finished, or
 * before the server restarts for it. Without recipients, or while the server sends no mail,
 * nothing is sent.
 */
public class JobMailHandler {

    private final JobProgressLogger logger;
    private final List<String> recipients;
    private final UUID jobDefinitionID;
    private final String jobName;
    private final UIText subject;
    private boolean sent;

    public JobMailHandler(@NotNull JobProgressLogger logger, @NotNull List<String> recipients, @NotNull UUID jobDefinitionID,
                          @NotNull String jobName, @NotNull UIText subject) {
        this.logger = logger;
        this.recipients = new ArrayList<>(recipients);
        this.jobDefinitionID = jobDefinitionID;
        this.jobName = jobName;
        this.subject = subject;
    }

    /**
     * @return the logger whose log is mailed
     */
    @NotNull
    public ProcessLogger getProcessLogger() {
        return logger;
    }

    /**
     * The server restarts for the job, so the log is mailed now.
     */
    public void prepareForRestart() {
        sendMail();
    }

    /**
     * The job has finished: the log is mailed.
     */
    public void finished() {
        sendMail();
    }

    private synchronized void sendMail() {
        if (sent || recipients.isEmpty() || !ServerConfig.getInstance().isSendingEmailActivated()) {
            return;
        }
        sent = true;
        String mailSubject = subject.isNIL() ? "Job '" + jobName + "'" : DisplayDataFormatContextManager.toDisplayString(subject);
        MailMessage mail = new MailMessage(mailSubject);
        UITextBlockGlobalBuilder body = UITextBlockGlobalBuilder.create();
        logger.addMailContentToBuffer(body);
        body.appendLines(2).append("------------------\n");
        body.append(UIText.textDE("Job '%1' (%2) auf Server '%3'").param("%1", Text.safeValueOf(jobName))
                .param("%2", Text.safeValueOf(String.valueOf(jobDefinitionID)))
                .param("%3", Text.safeValueOf(ServerConfig.getInstance().getServerName())).build());
        mail.addMailPart(new TextMailPart(body.toString()));
        for (String recipient : recipients) {
            mail.addRecipients(DefaultMailRecipient.createRecipientsLinkedList(recipient));
        }
        try {
            MailMessageService.sendMail(mail, ServerConfig.getInstance().getMailAccountConfig());
        } catch (MessagingException e) {
            Logger.fatal(e);
        }
    }
}
