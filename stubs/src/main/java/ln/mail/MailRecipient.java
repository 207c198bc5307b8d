// Stand-in for the maker's library ln.mail: a receiver of a mail: address and display name.
package ln.mail;

public interface MailRecipient {

	String getEmail();

	String getPersonalName();
}
