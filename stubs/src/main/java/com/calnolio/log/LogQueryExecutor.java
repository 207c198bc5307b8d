// Stand-in for the maker's library com.calnolio.log: reads the lines of the log files (*.log) in one log directory, oldest file first.
package com.calnolio.log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.file.DirectoryPath;

public final class LogQueryExecutor {

	private final DirectoryPath directory;

	LogQueryExecutor(DirectoryPath directory) {
		this.directory = directory;
	}

	/** All lines of all log files; an unreadable directory raises IllegalStateException. */
	public ObjectIterable<String> findAll() {
		Path dir = directory.toJdkPath();
		List<String> lines = new ArrayList<>();
		try (Stream<Path> files = Files.list(dir)) {
			List<Path> logFiles = files.filter(Files::isRegularFile)
					.filter(p -> p.getFileName().toString().endsWith(".log"))
					.sorted((a, b) -> {
						try {
							return Files.getLastModifiedTime(a).compareTo(Files.getLastModifiedTime(b));
						} catch (IOException e) {
							return a.compareTo(b);
						}
					})
					.collect(Collectors.toList());
			for (Path file : logFiles) {
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					if (!line.trim().isEmpty()) {
						lines.add(line);
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read log directory " + dir, e);
		}
		return ObjectIterable.ofAll(lines);
	}
}
