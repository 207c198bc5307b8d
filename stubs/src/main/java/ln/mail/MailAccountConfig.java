// Stand-in for the maker's library ln.mail: the account mails are sent through: SMTP host, port, sender, login and TLS.
package ln.mail;

import java.io.IOException;
import java.io.Serializable;

import ln.base_data.text.Password;

/**
 * Settings fixed at construction: null Booleans become false, a null port 25 and a null password
 * Password.NIL, and validate checks an account only when it is activated.
 */
public class MailAccountConfig implements Serializable {

	private final boolean activated;
	private final String host;
	private final int port;
	private final String from;
	private final boolean needsAuthentication;
	private final String authenticationUserName;
	private final Password authenticationPassword;
	private final boolean useStartTLS;

	public MailAccountConfig(Boolean activated, String host, Integer port, String from, Boolean needsAuthentication,
			String authenticationUserName, Password authenticationPassword, Boolean useStartTLS) {
		this.activated = Boolean.TRUE.equals(activated);
		this.host = host;
		this.port = port == null ? 25 : port;
		this.from = from;
		this.needsAuthentication = Boolean.TRUE.equals(needsAuthentication);
		this.authenticationUserName = authenticationUserName;
		this.authenticationPassword = authenticationPassword == null ? Password.NIL : authenticationPassword;
		this.useStartTLS = Boolean.TRUE.equals(useStartTLS);
	}

	public boolean isActivated() {
		return activated;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getFrom() {
		return from;
	}

	public boolean isNeedsAuthentication() {
		return needsAuthentication;
	}

	public String getAuthenticationUserName() {
		return authenticationUserName;
	}

	public Password getAuthenticationPassword() {
		return authenticationPassword;
	}

	public boolean isUseStartTLS() {
		return useStartTLS;
	}

	/** Refuses an activated account without host, valid port or valid sender, or with login but no user. */
	public void validate() throws IOException {
		if (!activated) {
			return;
		}
		if (host == null || host.trim().isEmpty()) {
			throw new IOException("Kein SMTP-Server angegeben!");
		}
		if (port <= 0 || port > 65535) {
			throw new IOException("Ungültiger Port: " + port);
		}
		if (!MailUtil.isValidMailAddress(from)) {
			throw new IOException("Ungültige Absenderadresse: " + from);
		}
		if (needsAuthentication && (authenticationUserName == null || authenticationUserName.trim().isEmpty())) {
			throw new IOException("Kein Benutzername für die Anmeldung angegeben!");
		}
	}
}
