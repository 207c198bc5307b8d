// Stand-in for the maker's library com.calnolio.lisa.log: one log source that shows the entries of two, ordered by time.
package com.calnolio.lisa.log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ln.base_data.Data;
import ln.base_log.LogEntryIF;
import ln.base_log.LogSource;
import ln.base_log.LogSourceListener;

public class MergingLogSource implements LogSource {

	private final LogSource first;
	private final LogSource second;
	private final Data<?> name;

	public MergingLogSource(LogSource first, LogSource second, Data<?> name) {
		this.first = first;
		this.second = second;
		this.name = name;
	}

	@Override
	public List<? extends LogEntryIF> getLogEntries() {
		List<LogEntryIF> all = new ArrayList<>(first.getLogEntries());
		all.addAll(second.getLogEntries());
		all.sort(Comparator.comparing(e -> e.getTime() == null ? 0L : e.getTime().toEpochMillis()));
		return all;
	}

	@Override
	public void clearLogEntries() {
		first.clearLogEntries();
		second.clearLogEntries();
	}

	@Override
	public void clearLogEntries(String categoryOrIds) {
		first.clearLogEntries(categoryOrIds);
		second.clearLogEntries(categoryOrIds);
	}

	@Override
	public void clearLogEntries(List<? extends LogEntryIF> entries) {
		first.clearLogEntries(entries);
		second.clearLogEntries(entries);
	}

	@Override
	public Data<?> getSourceName() {
		return name;
	}

	@Override
	public void addLogSourceListener(LogSourceListener listener) {
		first.addLogSourceListener(listener);
		second.addLogSourceListener(listener);
	}

	@Override
	public void removeLogSourceListener(LogSourceListener listener) {
		first.removeLogSourceListener(listener);
		second.removeLogSourceListener(listener);
	}
}
