// Stand-in for the maker's library ln.mail: one part of a mail body.
package ln.mail;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public interface MailPart {

	MimeBodyPart toBodyPart() throws MessagingException;
}
