/*
 * Sends a one-line test mail to a given address through the server's configured mail account, with
 * subject and body translated for the requested UI language.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.sarah.server.config.server.ServerConfig;

import java.io.IOException;

import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.mail.DefaultMailRecipient;
import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;
import ln.mail.TextMailPart;

public class TestMailSendUtil {

    public static void sendTestMail(String to,
                                    UILanguageTag uiLanguageTag) throws IOException {
        final MailAccountConfig mailAccountConfig = ServerConfig.getInstance().getMailAccountConfig();
        // Deactivated mail sending fails with an LNIOException before the config is validated or
        // any message is built.
        if (!mailAccountConfig.isActivated()) {
            throw new LNIOException(UIText.DE("Das Versenden von E-Mails ist auf dem Server nicht aktiviert!"));
        }
        mailAccountConfig.validate();

        final UITranslationService uiLocale = uiLanguageTag.getUILocale();
        // Subject and body are rendered with the data format context of the requested language's
        // UI locale.
        final MailMessage mailMessage = new MailMessage(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Test-E-Mail"), uiLocale.getDataFormatContext()));
        mailMessage.addRecipient(new DefaultMailRecipient(to));
        mailMessage.addMailPart(new TextMailPart(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Dies ist eine Test-E-Mail!"), uiLocale.getDataFormatContext())));

        // Any sending failure reaches the caller as an IOException.
        MailMessageService.sendMailThrowIOException(mailMessage, mailAccountConfig);
    }
}
