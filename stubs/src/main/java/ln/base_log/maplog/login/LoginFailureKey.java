// Stand-in for the maker's library ln.base_log: the key under which failed logins are counted: the host they came from.
package ln.base_log.maplog.login;

import java.util.Objects;

public final class LoginFailureKey {

	private final String hostName;

	private LoginFailureKey(String hostName) {
		this.hostName = hostName;
	}

	public static LoginFailureKey createKey(String hostName) {
		return new LoginFailureKey(hostName);
	}

	public String getHostName() {
		return hostName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LoginFailureKey && Objects.equals(((LoginFailureKey) o).hostName, hostName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(hostName);
	}

	@Override
	public String toString() {
		return hostName;
	}
}
