// Stand-in for the maker's library ln.mail: a plain text part of a mail.
package ln.mail;

import java.io.Serializable;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class TextMailPart implements MailPart, Serializable {

	private final String text;

	public TextMailPart(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public MimeBodyPart toBodyPart() throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(text == null ? "" : text, "UTF-8");
		return part;
	}
}
