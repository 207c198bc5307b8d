// Stand-in for the maker's library com.calnolio.lisa.log: keeps running log entries by key and writes each completed one as a JSON line (its columns) to a file in the log directory.
package com.calnolio.lisa.log.columnlogger;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class JSONLogger<K, E extends ColumnLog<K>> {

	private final int logId;
	private final String name;
	private final File dir;
	private final Map<String, Function<? super E, ?>> columns = new LinkedHashMap<>();
	private final Map<K, E> running = new ConcurrentHashMap<>();
	private final ObjectMapper mapper = new ObjectMapper();

	protected JSONLogger(int logId, String name, File dir) {
		this.logId = logId;
		this.name = name;
		this.dir = dir;
	}

	protected void addColumn(DataTypes type, String column, Function<? super E, ?> value) {
		columns.put(column, value);
	}

	protected void startLog(K key, E entry) {
		running.put(key, entry);
	}

	protected void callLog(K key, Consumer<? super E> action) {
		E e = running.get(key);
		if (e != null) {
			action.accept(e);
		}
	}

	/** Completes the entry of the key and writes it; returns it (null if there was none). */
	protected E finishLog(K key) {
		E e = running.remove(key);
		if (e != null) {
			e.finished();
			write(e);
		}
		return e;
	}

	/** The entries not yet finished. */
	protected Collection<E> getLogs() {
		return new ArrayList<>(running.values());
	}

	private synchronized void write(E e) {
		Map<String, Object> row = new LinkedHashMap<>();
		columns.forEach((c, f) -> row.put(c, f.apply(e)));
		try {
			Files.createDirectories(dir.toPath());
			try (Writer w = Files.newBufferedWriter(new File(dir, name + ".json").toPath(), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
				w.write(mapper.writeValueAsString(row));
				w.write('\n');
			}
		} catch (IOException ex) {
			// a log line that cannot be written is dropped
		}
	}

	/** Releases what the logger holds. */
	protected void destroy() {
	}

	public List<String> getColumnNames() {
		return new ArrayList<>(columns.keySet());
	}
}
