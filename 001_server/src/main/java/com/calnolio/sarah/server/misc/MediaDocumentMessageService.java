package com.calnolio.sarah.server.misc;

import com.calnolio.lisa.doc.htmlmail.ModelFileProvider;
import com.calnolio.lisa.mail.MediaDocumentMessage;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.sun.mail.smtp.SMTPAddressFailedException;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends media document messages through the server's configured mail account. Failures are either
 * thrown or mapped to a SentMailStatus.
 */
public class MediaDocumentMessageService {

    /**
     * Sends the given media document message using the mail account configured for the server.
     *
     * @param mediaDocumentMessage the media document to be sent
     * @param userName the (internal) user name of the sending user (may be null)
     * @param context the language for text localization
     * @param fileProvider a simple file provider to be used, has to return a stream for a valid file handled by the
     *                     program
     * @throws MessagingException if no mail account is activated or any error occurs while sending the message
     * @throws IOException in the case of any transfer error
     */
    public static void sendMail(
            @NotNull MediaDocumentMessage mediaDocumentMessage,
            @Nullable String userName,
            @NotNull DataFormatContext context,
            @NotNull ModelFileProvider fileProvider)
            throws MessagingException, IOException
    {
        MailAccountConfig mailAccountConfig = ServerConfig.getInstance().getMailAccountConfig();
        if (!mailAccountConfig.isActivated()) {
            // Checked before the message is touched, so an inactive account leaves footer and file
            // provider unchanged.
            throw rethrowMessagingException(new MessagingException("No E-Mail-Account for sending defined"));
        }
        // Footer and file provider must be set before sendMessage creates the mail message from
        // the document.
        mediaDocumentMessage.setDisplayFooter(true, ServerConfig.getInstance().getServerName());
        mediaDocumentMessage.setModelFileProvider(fileProvider);
        sendMessage(mediaDocumentMessage, userName, context, null, mailAccountConfig);
    }

    /**
     * Sends the given media document message using the mail account configured for the server. Does not throw an
     * exception for send issues; instead a status (see SentMailResponse.getStatus()) is delivered as return value.
     *
     * @param mediaDocumentMessage the media document to be sent
     * @param userName the (internal) user name of the sending user (may be null)
     * @param context the language for text localization
     * @param fileProvider a simple file provider to be used, has to return a stream for a valid file handled by the
     *                     program
     * @param service the mail message service for transfer used (may be null)
     * @return the exception status mapped as Enum
     */
    public static @NotNull SentMailResponse sendMailWithResponse(
            @NotNull MediaDocumentMessage mediaDocumentMessage,
            @Nullable String userName,
            @NotNull DataFormatContext context,
            @NotNull ModelFileProvider fileProvider,
            @Nullable MailMessageService service)
    {
        MailAccountConfig mailAccountConfig = ServerConfig.getInstance().getMailAccountConfig();
        if (!mailAccountConfig.isActivated()) {
            String message = "No E-Mail-Account for sending defined";
            // Unlike sendMail, an inactive account is logged and returned as INVALID_SERVER
            // instead of thrown.
            Logger.fatal(Text.valueOf(message));
            return SentMailResponse.of(SentMailStatus.INVALID_SERVER, new Exception(message));
        }

        mediaDocumentMessage.setDisplayFooter(true, ServerConfig.getInstance().getServerName());
        mediaDocumentMessage.setModelFileProvider(fileProvider);

        try {
            sendMessage(mediaDocumentMessage, userName, context, service, mailAccountConfig);
        } catch (SendFailedException e) {
            Address[] invalidAddresses = e.getInvalidAddresses();
            if (e instanceof SMTPAddressFailedException ||
                    (invalidAddresses != null && invalidAddresses.length > 0)) {
                return SentMailResponse.of(SentMailStatus.INVALID_EMAIL, e);
            } else {
                return SentMailResponse.of(SentMailStatus.UNKNOWN_HOST, e);
            }
        } catch (MessagingException e) {
            return SentMailResponse.of(SentMailStatus.INVALID_SERVER, e);
        } catch (UnknownHostException e) {
            return SentMailResponse.of(SentMailStatus.UNKNOWN_HOST, e);
        } catch (IOException e) {
            // Any other I/O error raised while sending is reported as CLOSE_CONNECTION_FAILED.
            return SentMailResponse.of(SentMailStatus.CLOSE_CONNECTION_FAILED, e);
        }
        return SentMailResponse.okay();
    }

    private static void sendMessage(
            @NotNull MediaDocumentMessage mediaDocumentMessage,
            @Nullable String userName,
            @NotNull DataFormatContext context,
            @Nullable MailMessageService service,
            @NotNull MailAccountConfig mailAccountConfig)
            throws MessagingException, IOException {
        MailMessage mailMessage =
                mediaDocumentMessage.createMailMessage(context);
        // Without a caller-supplied service, a one-off service is opened for this mail and closed
        // by try-with-resources. A supplied service is not closed here, so the caller can reuse
        // it.
        if (service == null) {
            try (MailMessageService mail = new MailMessageService(mailAccountConfig, false)) {
                mail.sendMail(mailMessage, userName);
            }
        } else {
            service.sendMail(mailMessage, userName);
        }
    }

    @SuppressWarnings({"serial", "SameReturnValue"})
    private static MessagingException rethrowMessagingException(MessagingException ex) {
        return ex;
    }

    /**
     * Outcome of sendMailWithResponse. OK always has a null exception; every other status carries
     * its cause.
     */
    public static class SentMailResponse {
        private SentMailStatus status;
        private Exception exception;

        private SentMailResponse(SentMailStatus status, Exception exception) {
            this.status = status;
            this.exception = exception;
        }

        public static SentMailResponse okay() {
            return new SentMailResponse(SentMailStatus.OK, null);
        }

        @SuppressWarnings("serial")
        public static SentMailResponse of(@NotNull SentMailStatus status, @NotNull Exception exception) {
            try {
                // OK is reserved for okay(); pairing it with an exception throws
                // IllegalArgumentException.
                if (status == SentMailStatus.OK) {
                    throw new IllegalArgumentException("A successfully state with an exception is illegal.");
                }
            } catch (IllegalArgumentException e) {
                throw rethrowIllegalArgument(e);
            }
            return new SentMailResponse(status, exception);
        }

        public SentMailStatus getStatus() {
            return status;
        }

        public Exception getException() {
            return exception;
        }

        @SuppressWarnings({"serial", "SameReturnValue"})
        private static IllegalArgumentException rethrowIllegalArgument(IllegalArgumentException ex) {
            return ex;
        }
    }

    public enum SentMailStatus {
        OK,
        INVALID_EMAIL,
        UNKNOWN_HOST,
        INVALID_SERVER,
        CLOSE_CONNECTION_FAILED
    }
}
