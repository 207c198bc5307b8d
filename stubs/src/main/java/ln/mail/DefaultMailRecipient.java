// Stand-in for the maker's library ln.mail: a receiver of a mail given by address (and maybe name).
package ln.mail;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Recipient whose address is trimmed and alone decides equality and hash; the list factories skip
 * null or blank addresses.
 */
public class DefaultMailRecipient implements MailRecipient, Serializable {

	private final String email;
	private final String personalName;

	public DefaultMailRecipient(String email) {
		this(email, null);
	}

	public DefaultMailRecipient(String email, String personalName) {
		this.email = email == null ? null : email.trim();
		this.personalName = personalName;
	}

	public static LinkedList<MailRecipient> createRecipientsLinkedList(String... emails) {
		LinkedList<MailRecipient> list = new LinkedList<>();
		for (String e : emails) {
			if (e != null && !e.trim().isEmpty()) {
				list.add(new DefaultMailRecipient(e));
			}
		}
		return list;
	}

	public static LinkedList<MailRecipient> createRecipientsLinkedList(List<String> emails) {
		return createRecipientsLinkedList(emails.toArray(new String[0]));
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getPersonalName() {
		return personalName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DefaultMailRecipient && Objects.equals(((DefaultMailRecipient) o).email, email);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(email);
	}

	@Override
	public String toString() {
		return personalName == null ? email : personalName + " <" + email + ">";
	}
}
