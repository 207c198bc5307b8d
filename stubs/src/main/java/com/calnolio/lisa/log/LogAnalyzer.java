// Stand-in for the maker's library com.calnolio.lisa.log: the section that shows the entries of a log source, in a table; a navigation's category filter narrows the source it opened on and names it in the choice again, a choice of the supplier's log files opens another one with all its entries.
package com.calnolio.lisa.log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.locale.DisplayDataFormatContextManager;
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
	private LogSource initialSource;
	private LogAnalyzerFilter filter;
	private String sectionKey;
	private Symbol sectionSymbol;

	private final JComboBox<LogFileItem> logFiles = new JComboBox<>();
	private final JLabel sourceName = new JLabel();
	private final EntryTableModel entryTableModel = new EntryTableModel();

	public LogAnalyzer(SectionGeneratorConfig config, UILocaleNameSupport nameSupport, LogSourceSupplier logSourceSupplier) {
		super(config, false, true, nameSupport);
		this.config = config;
		this.nameSupport = nameSupport;
		this.logSourceSupplier = logSourceSupplier;
		JButton open = new JButton("Öffnen");
		open.addActionListener(e -> openSelectedLogFile());
		JButton reload = new JButton("Aktualisieren");
		reload.addActionListener(e -> reloadLogFiles());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Protokolldatei:"));
		top.add(logFiles);
		top.add(open);
		top.add(reload);
		top.add(sourceName);
		JTable table = new JTable(entryTableModel);
		table.setAutoCreateRowSorter(true);
		table.getColumnModel().getColumn(3).setPreferredWidth(600);
		getDetailPanel().add(top, BorderLayout.NORTH);
		getDetailPanel().add(new JScrollPane(table), BorderLayout.CENTER);
		addChangeListener(() -> SwingUtilities.invokeLater(this::showEntries));
	}

	/** Shows the section; the list of log files is read when it is first shown. */
	@Override
	public void selected() {
		super.selected();
		if (logFiles.getItemCount() == 0) {
			reloadLogFiles();
		}
	}

	/** Reads the log files that the supplier offers into the choice. */
	public void reloadLogFiles() {
		logFiles.removeAllItems();
		if (logSourceSupplier != null) {
			for (LogFileItem item : logSourceSupplier.getAvailableLogFiles()) {
				logFiles.addItem(item);
			}
		}
	}

	private void openSelectedLogFile() {
		LogFileItem item = (LogFileItem) logFiles.getSelectedItem();
		if (item != null && !openLogFile(item)) {
			JOptionPane.showMessageDialog(this, "Die Protokolldatei '" + item.getLogFileName() + "' kann nicht geöffnet werden.",
					"Protokoll", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void showEntries() {
		sourceName.setText(logSource == null ? "" : DisplayDataFormatContextManager.toDisplayString(logSource.getSourceName()));
		entryTableModel.setEntries(getVisibleLogEntries());
	}

	/** The entries shown: time, severity, category and message. */
	private static final class EntryTableModel extends AbstractTableModel {
		private static final String[] COLUMNS = { "Zeit", "Schwere", "Kategorie", "Meldung" };
		private List<LogEntryIF> entries = new ArrayList<>();

		void setEntries(List<LogEntryIF> entries) {
			this.entries = entries;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return entries.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			LogEntryIF e = entries.get(row);
			switch (column) {
				case 0:
					return DisplayDataFormatContextManager.toDisplayString(e.getTime());
				case 1:
					return e.getSeverity();
				case 2:
					return e.getCategory();
				default:
					return DisplayDataFormatContextManager.toDisplayString(e.getMessage());
			}
		}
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
		if (initialSource == null) {
			initialSource = logSource;
		}
		if (logSource != null) {
			logSource.addLogSourceListener(sourceListener);
		}
		fireChanged();
	}

	public LogSource getLogSource() {
		return logSource;
	}

	/** Opens the given log file of the supplier unfiltered; returns false if it has no source for it. */
	public boolean openLogFile(LogFileItem item) {
		LogSource source = logSourceSupplier == null ? null : logSourceSupplier.retrieveLogSource(item);
		if (source == null) {
			return false;
		}
		// a log chosen here shows all its entries
		filter = null;
		setLogSource(source);
		return true;
	}

	public void setFilter(LogAnalyzerFilter filter) {
		this.filter = filter;
		// a navigation's filter (the job log: INFO.Job) narrows the log the section opened on, not one chosen in it later;
		// the choice names that log again, its first entry as when the section opened (choosing alone opens nothing)
		setLogSource(initialSource);
		if (logFiles.getItemCount() > 0) {
			logFiles.setSelectedIndex(0);
		}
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
