// Stand-in for the maker's library ln.mail: a mail to send: subject, receivers and body parts.
package ln.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Subject, recipients and parts; getters return the live lists, and setRecipients replaces all
 * recipients.
 */
public class MailMessage implements Serializable {

	private final String subject;
	private final List<MailRecipient> recipients = new ArrayList<>();
	private final List<MailPart> parts = new ArrayList<>();

	public MailMessage(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void addRecipient(MailRecipient recipient) {
		recipients.add(recipient);
	}

	public void addRecipients(Collection<? extends MailRecipient> list) {
		recipients.addAll(list);
	}

	public void setRecipients(MailRecipient[] list) {
		recipients.clear();
		recipients.addAll(Arrays.asList(list));
	}

	public List<MailRecipient> getRecipients() {
		return recipients;
	}

	public void addMailPart(MailPart part) {
		parts.add(part);
	}

	public List<MailPart> getMailParts() {
		return parts;
	}
}
