// Stand-in for the maker's library com.calnolio.lisa.log: log entries loaded from a log file (one LogEntry text form, or one plain message, per line), as a log source.
package com.calnolio.lisa.log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_log.LogEntryIF;
import ln.base_log.LogSource;
import ln.base_log.LogSourceListener;

public class LogBook implements LogSource {

	private final List<LogEntryIF> entries = new CopyOnWriteArrayList<>();
	private final List<LogSourceListener> listeners = new CopyOnWriteArrayList<>();
	private String sourceName = "";

	public void loadFromFile(File file) throws IOException {
		List<LogEntryIF> read = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				// a line of another program's output (not in LogEntry's text form) is one message
				read.add(line.matches("[^|]*\\|\\d+\\|.*") ? new LogEntry(line) : LogEntry.create("", UIText.GLOBAL(line), null));
			}
		}
		entries.clear();
		entries.addAll(read);
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	@Override
	public List<? extends LogEntryIF> getLogEntries() {
		return new ArrayList<>(entries);
	}

	@Override
	public void clearLogEntries() {
		entries.clear();
	}

	@Override
	public void clearLogEntries(String categoryOrIds) {
		entries.removeIf(e -> e.getCategory().startsWith(categoryOrIds) || e.getID().equals(categoryOrIds));
	}

	@Override
	public void clearLogEntries(List<? extends LogEntryIF> remove) {
		entries.removeAll(remove);
	}

	@Override
	public Data<?> getSourceName() {
		return UIText.GLOBAL(sourceName);
	}

	@Override
	public void addLogSourceListener(LogSourceListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLogSourceListener(LogSourceListener listener) {
		listeners.remove(listener);
	}
}
