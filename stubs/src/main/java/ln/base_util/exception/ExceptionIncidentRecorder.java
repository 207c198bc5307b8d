// Stand-in for the maker's library ln.base_util: records exceptions that happened so they can be listed.
package ln.base_util.exception;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class ExceptionIncidentRecorder {

	private static final int MAX = 100;
	private static final ExceptionIncidentRecorder INSTANCE = new ExceptionIncidentRecorder();

	private final List<ExceptionIncident> incidents = new ArrayList<>();

	public static ExceptionIncidentRecorder getInstance() {
		return INSTANCE;
	}

	public synchronized void record(Throwable t) {
		incidents.add(new ExceptionIncident(t.getClass().getName(), String.valueOf(t.getMessage()), Instant.now()));
		while (incidents.size() > MAX) {
			incidents.remove(0);
		}
	}

	public synchronized List<ExceptionIncident> getExceptionIncidents() {
		return new ArrayList<>(incidents);
	}

	/** One recorded exception: its class, its message and when it happened. */
	public static final class ExceptionIncident {
		private final String klass;
		private final String message;
		private final Instant timestamp;

		ExceptionIncident(String klass, String message, Instant timestamp) {
			this.klass = klass;
			this.message = message;
			this.timestamp = timestamp;
		}

		public String getKlass() {
			return klass;
		}

		public String getMessage() {
			return message;
		}

		public Instant getTimestamp() {
			return timestamp;
		}
	}
}
