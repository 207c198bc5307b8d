// Stand-in for the maker's library com.calnolio.lisa.log: the explorer section that shows the entries of a log source, narrowed by a category filter; other log files come from its supplier.
package com.calnolio.lisa.log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.other.Symbol;
import ln.base_log.LogEntryIF;
import ln.base_log.LogSource;
import ln.base_log.LogSourceListener;

public class LogAnalyzer extends DefaultExplorerDetailSection {

	private final SectionGeneratorConfig config;
	private final UILocaleNameSupport nameSupport;
	private final LogSourceSupplier logSourceSupplier;
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
	private final LogSourceListener sourceListener = new LogSourceListener() {
		@Override
		public void logEntriesAppended(List<? extends LogEntryIF> entries) {
			fireChanged();
		}

		@Override
		public void logTotalChange() {
			fireChanged();
		}

		@Override
		public void logCategoryDeleted(String category) {
			fireChanged();
		}

		@Override
		public void logEntriesDeleted(List<? extends LogEntryIF> entries) {
			fireChanged();
		}
	};
	private LogSource logSource;
	private LogAnalyzerFilter filter;
	private String sectionKey;
	private Symbol sectionSymbol;

	public LogAnalyzer(SectionGeneratorConfig config, UILocaleNameSupport nameSupport, LogSourceSupplier logSourceSupplier) {
		super(config, nameSupport);
		this.config = config;
		this.nameSupport = nameSupport;
		this.logSourceSupplier = logSourceSupplier;
	}

	public UILocaleNameSupport getNameSupport() {
		return nameSupport;
	}

	public LogSourceSupplier getLogSourceSupplier() {
		return logSourceSupplier;
	}

	/** Shows the given source instead of the current one. */
	public void setLogSource(LogSource logSource) {
		if (this.logSource != null) {
			this.logSource.removeLogSourceListener(sourceListener);
		}
		this.logSource = logSource;
		if (logSource != null) {
			logSource.addLogSourceListener(sourceListener);
		}
		fireChanged();
	}

	public LogSource getLogSource() {
		return logSource;
	}

	/** Opens the given log file of the supplier; returns false if it has no source for it. */
	public boolean openLogFile(LogFileItem item) {
		LogSource source = logSourceSupplier == null ? null : logSourceSupplier.retrieveLogSource(item);
		if (source == null) {
			return false;
		}
		setLogSource(source);
		return true;
	}

	public void setFilter(LogAnalyzerFilter filter) {
		this.filter = filter;
		fireChanged();
	}

	public LogAnalyzerFilter getFilter() {
		return filter;
	}

	/** The entries of the source that pass the filter. */
	public List<LogEntryIF> getVisibleLogEntries() {
		List<LogEntryIF> result = new ArrayList<>();
		if (logSource != null) {
			for (LogEntryIF e : logSource.getLogEntries()) {
				if (filter == null || filter.accept(e)) {
					result.add(e);
				}
			}
		}
		return result;
	}

	public void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(Runnable listener) {
		changeListeners.remove(listener);
	}

	private void fireChanged() {
		for (Runnable r : changeListeners) {
			r.run();
		}
	}

	public void setKey(String key) {
		this.sectionKey = key;
	}

	@Override
	public String getKey() {
		return sectionKey;
	}

	public void setSymbol(Symbol symbol) {
		this.sectionSymbol = symbol;
	}

	@Override
	public Symbol getSymbol() {
		return sectionSymbol;
	}

	@Override
	public UIContext getUIContext() {
		return config == null || config.getUiContainer() == null ? null : config.getUiContainer().getUIContext();
	}
}
