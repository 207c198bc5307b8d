// Stand-in for the maker's library ln.base_log: a source of log entries that tells listeners of changes.
package ln.base_log;

import java.util.List;

import ln.base_data.Data;

public interface LogSource {

	List<? extends LogEntryIF> getLogEntries();

	void clearLogEntries();

	void clearLogEntries(String categoryOrIds);

	void clearLogEntries(List<? extends LogEntryIF> entries);

	Data<?> getSourceName();

	void addLogSourceListener(LogSourceListener listener);

	void removeLogSourceListener(LogSourceListener listener);
}
