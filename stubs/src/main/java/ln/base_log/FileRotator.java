// Stand-in for the maker's library ln.base_log: keeps only the newest log files whose names match a pattern.
package ln.base_log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FileRotator {

	private final int maxFiles;
	private final Pattern pattern;

	public FileRotator(int maxFiles, String filePattern) {
		this.maxFiles = maxFiles;
		this.pattern = Pattern.compile(filePattern);
	}

	/** Deletes the matching files of the folder but the newest maxFiles (by name, which carries the date). */
	public void rotateLogs(File directory) {
		File[] files = directory.listFiles(f -> f.isFile() && pattern.matcher(f.getName()).matches());
		if (files == null || files.length <= maxFiles) {
			return;
		}
		Arrays.sort(files, Comparator.comparing(File::getName).reversed());
		for (int i = maxFiles; i < files.length; i++) {
			files[i].delete();
		}
	}
}
