// Stand-in for the maker's library ln.base_log: told when entries are added to or removed from a log source.
package ln.base_log;

import java.util.List;

public interface LogSourceListener {

	void logEntriesAppended(List<? extends LogEntryIF> entries);

	void logTotalChange();

	void logCategoryDeleted(String category);

	void logEntriesDeleted(List<? extends LogEntryIF> entries);
}
