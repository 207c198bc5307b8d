// Stand-in for the maker's library ln.base_log: the failed logins from one host: each attempt with time, user, resource and reason.
package ln.base_log.maplog.login;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoginFailureLogValue {

	public enum REASON {
		WRONG_PASSWORD, UNKNOWN_USER, UNKNOWN_RESOURCE, TEMPORARY_LOCKED_USER, PERMANENTLY_LOCKED_USER, OTHER
	}

	/** One failed attempt. */
	public static final class AttemptDetail {
		public final Instant time;
		public final String userName;
		public final String resource;
		public final REASON reason;

		AttemptDetail(Instant time, String userName, String resource, REASON reason) {
			this.time = time;
			this.userName = userName;
			this.resource = resource;
			this.reason = reason;
		}
	}

	private final List<AttemptDetail> attempts;

	public LoginFailureLogValue() {
		this(Collections.emptyList());
	}

	private LoginFailureLogValue(List<AttemptDetail> attempts) {
		this.attempts = attempts;
	}

	/** A new value with one more attempt, made now. */
	public LoginFailureLogValue addAttemptDetailNow(String userName, String resource, REASON reason) {
		List<AttemptDetail> list = new ArrayList<>(attempts);
		list.add(new AttemptDetail(Instant.now(), userName, resource, reason));
		return new LoginFailureLogValue(Collections.unmodifiableList(list));
	}

}
