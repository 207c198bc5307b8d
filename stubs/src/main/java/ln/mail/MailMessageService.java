// Stand-in for the maker's library ln.mail: sends mails through the configured SMTP account with javax.mail (a mail without recipients is refused, as javax.mail refuses it); one transport is kept open while it lives.
package ln.mail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Builds a javax.mail session from the account; the transport connects at construction or, with
 * connectNow false, at the first sendMail, and connect refuses an inactive account and reuses a
 * connected transport. sendMail puts every recipient in To, with UTF-8 subject and names; the
 * static helpers open, send and close in one call.
 */
public class MailMessageService implements AutoCloseable {

	private final MailAccountConfig config;
	private final Session session;
	private Transport transport;

	public MailMessageService(MailAccountConfig config) throws IOException {
		this(config, true);
	}

	/** connectNow: open the connection at once rather than with the first mail. */
	public MailMessageService(MailAccountConfig config, boolean connectNow) throws IOException {
		this.config = config;
		Properties props = new Properties();
		props.put("mail.smtp.host", config.getHost());
		props.put("mail.smtp.port", String.valueOf(config.getPort()));
		props.put("mail.smtp.auth", String.valueOf(config.isNeedsAuthentication()));
		props.put("mail.smtp.starttls.enable", String.valueOf(config.isUseStartTLS()));
		this.session = Session.getInstance(props);
		if (connectNow) {
			try {
				connect();
			} catch (MessagingException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	private void connect() throws MessagingException {
		if (transport != null && transport.isConnected()) {
			return;
		}
		if (!config.isActivated()) {
			throw new MessagingException("mail account is not activated");
		}
		transport = session.getTransport("smtp");
		if (config.isNeedsAuthentication()) {
			transport.connect(config.getHost(), config.getPort(), config.getAuthenticationUserName(),
					config.getAuthenticationPassword().stringValue());
		} else {
			transport.connect();
		}
	}

	public void sendMail(MailMessage mail) throws MessagingException {
		sendMail(mail, (String) null);
	}

	/** Sends the mail; senderName, if given, is shown as the sender's name. */
	public void sendMail(MailMessage mail, String senderName) throws MessagingException {
		connect();
		MimeMessage message = new MimeMessage(session);
		try {
			message.setFrom(senderName == null ? new InternetAddress(config.getFrom()) : new InternetAddress(config.getFrom(), senderName, "UTF-8"));
			for (MailRecipient r : mail.getRecipients()) {
				message.addRecipient(Message.RecipientType.TO, r.getPersonalName() == null ? new InternetAddress(r.getEmail())
						: new InternetAddress(r.getEmail(), r.getPersonalName(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new MessagingException(e.getMessage(), e);
		}
		message.setSubject(mail.getSubject(), "UTF-8");
		MimeMultipart multipart = new MimeMultipart();
		for (MailPart part : mail.getMailParts()) {
			multipart.addBodyPart(part.toBodyPart());
		}
		message.setContent(multipart);
		message.saveChanges();
		if (message.getAllRecipients() == null) {
			throw new SendFailedException("No recipient addresses: " + mail.getSubject());
		}
		transport.sendMessage(message, message.getAllRecipients());
	}

	public static void sendMail(MailMessage mail, MailAccountConfig config) throws MessagingException {
		try (MailMessageService service = new MailMessageService(config)) {
			service.sendMail(mail);
		} catch (IOException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	public static void sendMailThrowIOException(MailMessage mail, MailAccountConfig config) throws IOException {
		try (MailMessageService service = new MailMessageService(config)) {
			service.sendMail(mail);
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws IOException {
		if (transport != null) {
			try {
				transport.close();
			} catch (MessagingException e) {
				throw new IOException(e.getMessage(), e);
			} finally {
				transport = null;
			}
		}
	}
}
