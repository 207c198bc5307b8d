// Stand-in for the maker's library ln.base_log: one entry of the log: time, severity, category, message and maybe an exception.
package ln.base_log;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;

public interface LogEntryIF {

	String getID();

	UTC_MS getTime();

	String getSeverity();

	String getCategory();

	Data<?> getMessage();

	Throwable getException();

	/** The entry as one line of text for a log file. */
	default String toPersistent() {
		return getTime() + "\t" + getSeverity() + "\t" + getCategory() + "\t"
				+ ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(getMessage())
				+ (getException() == null ? "" : "\t" + getException());
	}
}
