/*
 * Sends a plain-text alert e-mail through the mail account in the server config. The body is
 * followed by a footer that holds the software version, the server name and the current time. The
 * class is a static utility, and callers should check isSendingEmailActivated first because send
 * checks the same switch before building anything.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.sarah.server.config.server.ServerConfig;

import javax.mail.MessagingException;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;
import ln.mail.DefaultMailRecipient;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;
import ln.mail.TextMailPart;

import org.jetbrains.annotations.NotNull;

public final class CriticalEmailNotification {

    

    /**
     * Throws, so the class is used only through its static methods.
     */
    private CriticalEmailNotification()
    {
        throw new ShouldNeverHappenException("This class is not meant to be instantiated!");
    }

    /**
     * recipients is a single string that DefaultMailRecipient splits into a recipient list; a
     * MessagingException is logged as fatal and not rethrown, so callers are not told of a failed
     * send.
     */
    public static void send(@NotNull final String recipients, @NotNull final UIText subject, @NotNull final UIText body) {

        Checks.checkState(isSendingEmailActivated(), "To send an e-mail, you must first enable sending e-mails!");

        MailMessage mail = null;
        try {
            mail = new MailMessage(DisplayDataFormatContextManager.toDisplayString(subject));
            final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();

            // The body is followed by two blank lines and a dashed separator before the footer
            // lines.
            builder.append(body).appendLines(2).append("------------------\n");
            builder.append(UIText.textDE("Diese E-Mail wurde automatisch vom CalnoLio.Financial OLAP Server '%1' auf Computer '%2' erstellt.").param("%1", Text.valueOf(VersionService.getSoftwareVersion().toString())).param("%2", Text.safeValueOf(ServerConfig.getInstance().getServerName())).build());
            builder.append(UIText.textDE("Zeit: %1").param("%1", DateTime.now()).build());
            
            mail.addMailPart(new TextMailPart(builder.toString()));
            mail.addRecipients(DefaultMailRecipient.createRecipientsLinkedList(recipients));

            MailMessageService.sendMail(mail, ServerConfig.getInstance().getMailAccountConfig());
        } catch (MessagingException e) {
            Logger.fatal(e);
        }
    }

    public static boolean isSendingEmailActivated() {
        // Reads the config on each call, so a changed setting applies to the next send.
        return ServerConfig.getInstance().isSendingEmailActivated();
    }


}
