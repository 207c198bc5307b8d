// Stand-in for the maker's library ln.base_io_old: file helpers: copy, delete, create with parents, temp files, load and save bytes, gunzip.
package ln.base_io_old.util.filehandling;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.IOService;
import ln.base_log.Logger;

public final class FileSupport {

	private FileSupport() {
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.debug(e);
			}
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		createDirectoryWithParentStructure(target.getAbsoluteFile().getParentFile());
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	public static void createDirectoryWithParentStructure(File dir) throws IOException {
		if (dir != null) {
			Files.createDirectories(dir.toPath());
		}
	}

	/** Creates the file (empty) and its folders, if it does not exist. */
	public static void createFileWithParentStructure(File file) throws IOException {
		createDirectoryWithParentStructure(file.getAbsoluteFile().getParentFile());
		if (!file.exists()) {
			Files.createFile(file.toPath());
		}
	}

	public static void deleteDirectoryIfEmpty(File dir) {
		String[] content = dir == null ? null : dir.list();
		if (content != null && content.length == 0) {
			dir.delete();
		}
	}

	public static void deleteFile(File file) throws FileNotDeletedException {
		deleteFile(file, false);
	}

	/** Deletes the file (a folder with all it holds if recursive); a missing file is no error. */
	public static void deleteFile(File file, boolean recursive) throws FileNotDeletedException {
		if (file == null || !file.exists()) {
			return;
		}
		if (recursive && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File c : children) {
					deleteFile(c, true);
				}
			}
		}
		if (!file.delete() && file.exists()) {
			throw new FileNotDeletedException(file);
		}
	}

	public static boolean deleteFileAndLogExceptions(File file) {
		return deleteFileAndLogExceptions(file, false);
	}

	public static boolean deleteFileAndLogExceptions(File file, boolean recursive) {
		try {
			deleteFile(file, recursive);
			return true;
		} catch (FileNotDeletedException e) {
			Logger.warning(e);
			return false;
		}
	}

	/** Deletes the path with all it holds. */
	public static void deletePath(Path path) throws IOException {
		if (path == null || !Files.exists(path)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(path)) {
			for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	public static boolean deletePathAndLogExceptions(Path path) {
		try {
			deletePath(path);
			return true;
		} catch (IOException e) {
			Logger.warning(e);
			return false;
		}
	}

	/** The file name with characters not allowed in file names replaced by '_'. */
	public static String enhanceFileName(String name) {
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}

	public static byte[] gUnzip(byte[] content) {
		return gUnzip(new ByteArrayInputStream(content));
	}

	/** The unzipped bytes; an UncheckedIOException if the stream is not gzip or cannot be read. */
	public static byte[] gUnzip(InputStream in) {
		try {
			return IOService.get().loadAndClose(new GZIPInputStream(in));
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** All files below the folder (the folder itself included if asked), of all depths if recursive. */
	public static List<File> getAllFiles(File dir, boolean recursive, boolean includeDir) {
		List<File> result = new ArrayList<>();
		if (includeDir) {
			result.add(dir);
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File c : children) {
				if (c.isDirectory()) {
					if (recursive) {
						result.addAll(getAllFiles(c, true, includeDir));
					}
				} else {
					result.add(c);
				}
			}
		}
		return result;
	}

	public static byte[] loadBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void saveBytes(File file, byte[] content, boolean createParents) throws IOException {
		if (createParents) {
			createDirectoryWithParentStructure(file.getAbsoluteFile().getParentFile());
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	public static File newTempDir(File parent) throws IOException {
		createDirectoryWithParentStructure(parent);
		return Files.createTempDirectory(parent.toPath(), "tmp").toFile();
	}

	public static File newTempFile(File parent, String prefix, String suffix) throws IOException {
		createDirectoryWithParentStructure(parent);
		return File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix, parent);
	}
}
