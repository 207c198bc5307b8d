// Stand-in for the maker's library ln.base_log: the process log: entries go to slf4j/logback, to an in-memory log source with listeners and, once started, to the program's log book file.
package ln.base_log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.slf4j.LoggerFactory;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.time.point.UTC_MS;
import ln.base_log.maplog.login.LoginFailureKey;
import ln.base_log.maplog.login.LoginFailureLogValue;
import ln.base_log.maplog.MapLog;

public final class Logger {

	public static final String FATAL = "FATAL";
	public static final String WARNING = "WARNING";
	public static final String INFO = "INFO";
	public static final String DEBUG = "DEBUG";

	private static final int MAX_ENTRIES = 10000;
	private static final List<Predicate<LogEntryIF>> FILTERS = new CopyOnWriteArrayList<>();
	private static final MemoryLogSource SOURCE = new MemoryLogSource();
	private static final MapLog<LoginFailureKey, LoginFailureLogValue> LOGIN_FAILURES = new MapLog<>(LoginFailureLogValue::new);
	private static volatile Object logEntryFactory;
	private static volatile java.io.File logBook;

	private Logger() {
	}

	/** Starts the log with the factory that makes its entries. */
	public static void start(Object factory) {
		logEntryFactory = factory;
	}

	/**
	 * Appends each entry logged from now on to the file (the log book of the program), one line each in the form that
	 * {@link com.calnolio.lisa.log.LogBook} reads.
	 */
	public static void startLogBook(java.io.File file) {
		logBook = file;
	}

	/** Adds a filter; an entry for which a filter answers true is not logged. */
	public static void addLogEntryFilter(Predicate<LogEntryIF> filter) {
		FILTERS.add(filter);
	}

	public static LogSource getLogSource() {
		return SOURCE;
	}

	public static MapLog<LoginFailureKey, LoginFailureLogValue> getLoginFailureLogger() {
		return LOGIN_FAILURES;
	}

	public static void log(LogEntryIF entry) {
		for (Predicate<LogEntryIF> filter : FILTERS) {
			if (filter.test(entry)) {
				return;
			}
		}
		if (entry.getException() instanceof LoggingSuppressible && ((LoggingSuppressible) entry.getException()).isLoggingSuppressed()) {
			return;
		}
		org.slf4j.Logger slf = LoggerFactory.getLogger(entry.getCategory() == null ? "ln" : entry.getCategory());
		String text = DisplayDataFormatContextManager.toDisplayString(entry.getMessage());
		switch (entry.getSeverity()) {
			case FATAL:
				slf.error(text, entry.getException());
				break;
			case WARNING:
				slf.warn(text, entry.getException());
				break;
			case INFO:
				slf.info(text, entry.getException());
				break;
			default:
				slf.debug(text, entry.getException());
		}
		SOURCE.append(entry);
		java.io.File book = logBook;
		if (book != null) {
			try {
				java.nio.file.Files.writeString(book.toPath(), com.calnolio.lisa.log.LogEntry.toPersistent(entry) + System.lineSeparator(),
						java.nio.charset.StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			} catch (java.io.IOException e) {
				slf.warn("log book " + book + " can't be written", e);
			}
		}
	}

	private static void log(String severity, String category, Object message, Throwable t) {
		log(new Entry(severity, category, message == null ? LNException.getMessageDataFrom(t) : toData(message), t));
	}

	/** A message as Data: Data (and plain texts, which are Data) as they are, anything else as a global text. */
	public static Data<?> toData(Object message) {
		if (message instanceof Data) {
			return (Data<?>) message;
		}
		return UIText.GLOBAL(message instanceof ln.base_data.text.Text ? ((ln.base_data.text.Text) message).stringValue() : String.valueOf(message));
	}

	public static void log(String category, Object message) {
		log(INFO, category, message, null);
	}

	public static void log(String category, Object message, Throwable t) {
		log(INFO, category, message, t);
	}

	public static void fatal(Throwable t) {
		log(FATAL, null, null, t);
	}

	public static void fatal(Object message) {
		log(FATAL, null, message, null);
	}

	public static void fatal(Object message, Throwable t) {
		log(FATAL, null, message, t);
	}

	public static void fatal(String category, Object message) {
		log(FATAL, category, message, null);
	}

	public static void fatal(String category, Object message, Throwable t) {
		log(FATAL, category, message, t);
	}

	/** A fatal entry; the flag asks to show it to the user too, which is left to the log's listeners here. */
	public static void fatal(boolean showToUser, Object message, Throwable t) {
		log(FATAL, null, message, t);
	}

	public static void fatal(boolean showToUser, Object message) {
		log(FATAL, null, message, null);
	}

	public static void warning(Throwable t) {
		log(WARNING, null, null, t);
	}

	public static void warning(Object message) {
		log(WARNING, null, message, null);
	}

	public static void warning(Object message, Throwable t) {
		log(WARNING, null, message, t);
	}

	public static void warning(String category, Object message) {
		log(WARNING, category, message, null);
	}

	public static void warning(String category, Object message, Throwable t) {
		log(WARNING, category, message, t);
	}

	public static void info(Object message) {
		log(INFO, null, message, null);
	}

	public static void info(Object message, Throwable t) {
		log(INFO, null, message, t);
	}

	public static void info(String category, Object message) {
		log(INFO, category, message, null);
	}

	public static void info(String category, Object message, Throwable t) {
		log(INFO, category, message, t);
	}

	public static void debug(Object message) {
		log(DEBUG, null, message, null);
	}

	public static void debug(Throwable t) {
		log(DEBUG, null, null, t);
	}

	public static void debug(String category, Object message) {
		log(DEBUG, category, message, null);
	}

	public static void debug(String category, Object message, Throwable t) {
		log(DEBUG, category, message, t);
	}

	/** An entry made by this logger. */
	private static final class Entry implements LogEntryIF, java.io.Serializable {
		private final String id = UUID.randomUUID().toString();
		private final UTC_MS time = UTC_MS.now();
		private final String severity;
		private final String category;
		private final Data<?> message;
		private final Throwable exception;

		Entry(String severity, String category, Data<?> message, Throwable exception) {
			this.severity = severity;
			this.category = category;
			this.message = message == null ? UIText.NIL : message;
			this.exception = exception;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public UTC_MS getTime() {
			return time;
		}

		@Override
		public String getSeverity() {
			return severity;
		}

		@Override
		public String getCategory() {
			return category;
		}

		@Override
		public Data<?> getMessage() {
			return message;
		}

		@Override
		public Throwable getException() {
			return exception;
		}
	}

	/** The entries of this process, kept in memory (the newest MAX_ENTRIES). */
	private static final class MemoryLogSource implements LogSource {
		private final List<LogEntryIF> entries = new ArrayList<>();
		private final List<LogSourceListener> listeners = new CopyOnWriteArrayList<>();

		void append(LogEntryIF entry) {
			synchronized (entries) {
				entries.add(entry);
				if (entries.size() > MAX_ENTRIES) {
					entries.remove(0);
				}
			}
			for (LogSourceListener l : listeners) {
				l.logEntriesAppended(Collections.singletonList(entry));
			}
		}

		@Override
		public List<? extends LogEntryIF> getLogEntries() {
			synchronized (entries) {
				return new ArrayList<>(entries);
			}
		}

		@Override
		public void clearLogEntries() {
			synchronized (entries) {
				entries.clear();
			}
			for (LogSourceListener l : listeners) {
				l.logTotalChange();
			}
		}

		@Override
		public void clearLogEntries(String category) {
			synchronized (entries) {
				entries.removeIf(e -> category.equals(e.getCategory()) || category.equals(e.getSeverity()));
			}
			for (LogSourceListener l : listeners) {
				l.logCategoryDeleted(category);
			}
		}

		@Override
		public void clearLogEntries(List<? extends LogEntryIF> toDelete) {
			synchronized (entries) {
				entries.removeAll(toDelete);
			}
			for (LogSourceListener l : listeners) {
				l.logEntriesDeleted(toDelete);
			}
		}

		@Override
		public Data<?> getSourceName() {
			return UIText.DE("Lokales Protokoll");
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
}
