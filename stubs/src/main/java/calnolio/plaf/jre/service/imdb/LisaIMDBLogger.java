// Stand-in for the maker's library calnolio.plaf.jre.service.imdb: collects figures of a database operation (times, memory, object counts) and appends them as one line to a statistics log file.
package calnolio.plaf.jre.service.imdb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import ln.imdb.module.ModuleKey;

public abstract class LisaIMDBLogger<T> {

	private final File directory;
	private final ModuleKey moduleKey;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private long startTime;
	private long actionStartTime;
	private long maxMemoryUsage;

	protected LisaIMDBLogger(File directory, ModuleKey moduleKey) {
		this.directory = directory;
		this.moduleKey = moduleKey;
	}

	/** The highest LNID of the database after the operation. */
	protected abstract Object getMaxLNID();

	public void start(T context) {
		startTime = System.currentTimeMillis();
		values.put("context", context);
	}

	public void updateMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		maxMemoryUsage = Math.max(maxMemoryUsage, runtime.totalMemory() - runtime.freeMemory());
	}

	public void firstActionStarted() {
		actionStartTime = System.currentTimeMillis();
		values.put("startupMillis", actionStartTime - startTime);
	}

	public void actionFinished() {
		values.put("actionMillis", System.currentTimeMillis() - actionStartTime);
	}

	public void updateCreatedObjects(int threads) {
		values.put("createdObjectsThreads", threads);
	}

	public void updateExistingObjects(int threads) {
		values.put("existingObjectsThreads", threads);
	}

	public void addSnapshotLogFileSize(Long size) {
		values.put("snapshotLogFileSize", size);
	}

	/** Appends the figures to imdb-statistics.log in the directory. */
	public void finish() {
		values.put("totalMillis", System.currentTimeMillis() - startTime);
		values.put("maxMemoryUsage", maxMemoryUsage);
		values.put("maxLNID", getMaxLNID());
		StringBuilder line = new StringBuilder().append(new java.util.Date()).append('\t').append(moduleKey);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			line.append('\t').append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			if (directory != null) {
				Files.createDirectories(directory.toPath());
				Files.write(new File(directory, "imdb-statistics.log").toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
		} catch (IOException e) {
			org.slf4j.LoggerFactory.getLogger(LisaIMDBLogger.class).warn("Cannot write the IMDB statistics", e);
		}
	}
}
