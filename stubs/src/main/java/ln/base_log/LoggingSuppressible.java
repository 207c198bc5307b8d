// Stand-in for the maker's library ln.base_log: marks a throwable that is not written to the log.
package ln.base_log;

public interface LoggingSuppressible {

	/** True if the throwable is not to be logged. */
	default boolean isLoggingSuppressed() {
		return true;
	}
}
