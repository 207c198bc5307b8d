// Stand-in for the maker's library com.calnolio.lisa.util: the client's own temporary directory (one per running program, removed at exit when empty) and which file types other programs lock while open.
package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.util.Locale;
import java.util.Set;

public final class TempDirManager {

	/** Is told when a temporary file opened in another program was closed (modified or not). */
	public interface FileChangeListener {

		void fileChanged(TempFile file, boolean modified);

		/** The temporary file was deleted. */
		default void fileDeleted() {
		}
	}

	private static final TempDirManager INSTANCE = new TempDirManager();
	private static final Set<String> LOCKING_TYPES = Set.of(".doc", ".docx", ".xls", ".xlsx", ".xlsm", ".ppt", ".pptx", ".odt", ".ods", ".odp");

	private final File directory;

	private TempDirManager() {
		// One folder per process: two clients of one user must not write each other's files (e.g. "taskConfig.lntask").
		directory = new File(System.getProperty("java.io.tmpdir"), "calnolio-" + System.getProperty("user.name", "user") + "-" + ProcessHandle.current().pid());
		directory.mkdirs();
		// Registered first, so it runs after the files' own deleteOnExit calls; an empty folder is removed.
		directory.deleteOnExit();
	}

	public static TempDirManager getInstance() {
		return INSTANCE;
	}

	public File getFile(String name) {
		return new File(directory, name);
	}

	/** True for types whose programs keep the file locked while it is open (office documents); takes a name or an extension (".docx"). */
	public static boolean isFileTypeLockableByExternalProgram(String fileName) {
		return fileName != null && LOCKING_TYPES.contains(fileName.substring(Math.max(fileName.lastIndexOf('.'), 0)).toLowerCase(Locale.ROOT));
	}
}
