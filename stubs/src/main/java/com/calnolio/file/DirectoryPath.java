// Stand-in for the maker's library com.calnolio.file: the path of a directory, with its children and descendants.
package com.calnolio.file;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.calnolio.base.io.sugar.IoIterable;

public class DirectoryPath extends FileSystemPath {

	DirectoryPath(Path path) {
		super(path);
	}

	public static DirectoryPath of(String path) {
		return new DirectoryPath(Paths.get(path));
	}

	public DirectoryPath directoryPathOf(String name) {
		return new DirectoryPath(path.resolve(name));
	}

	public FilePath filePathOf(String name) {
		return new FilePath(path.resolve(name));
	}

	public DirectoryPath createIfNotExists() throws IOException {
		Files.createDirectories(path);
		return this;
	}


	public IoIterable<FileSystemPath> children() throws IOException {
		try (Stream<Path> stream = Files.list(path)) {
			return IoIterable.of(stream.map(FileSystemPath::new).collect(Collectors.toList()));
		}
	}

	public IoIterable<FileSystemPath> descendants() throws IOException {
		try (Stream<Path> stream = Files.walk(path)) {
			return IoIterable.of(stream.filter(p -> !p.equals(path)).map(FileSystemPath::new).collect(Collectors.toList()));
		}
	}

	/** Deletes the directory with everything in it. */
	public void delete() throws IOException {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> stream = Files.walk(path)) {
			List<Path> all = stream.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
			for (Path p : all) {
				Files.delete(p);
			}
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}
}
