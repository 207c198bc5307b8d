// Stand-in for the maker's library com.calnolio.lisa.log: which log entries a log view shows: comma separated prefixes of severity.category (e.g. INFO.Job); empty = all.
package com.calnolio.lisa.log;

import java.util.ArrayList;
import java.util.List;

import ln.base_log.LogEntryIF;

public class LogAnalyzerFilter {

	private final List<String> categories = new ArrayList<>();

	public LogAnalyzerFilter(String categories) {
		if (categories != null) {
			for (String c : categories.split(",")) {
				if (!c.isBlank()) {
					this.categories.add(c.trim());
				}
			}
		}
	}

	public boolean accept(LogEntryIF entry) {
		return categories.isEmpty() || categories.stream().anyMatch(c -> (entry.getSeverity() + "." + entry.getCategory()).startsWith(c));
	}
}
