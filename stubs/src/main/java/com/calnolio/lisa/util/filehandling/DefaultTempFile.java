// Stand-in for the maker's library com.calnolio.lisa.util: a named file in the client's temporary directory (TempDirManager).
package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

public class DefaultTempFile implements TempFile {

	private final String name;
	private boolean created;
	private boolean cleaned;

	public DefaultTempFile(String name) {
		this.name = new File(name).getName();
	}

	/** The file of that name in the temporary directory, created empty if missing. */
	public static File getOrCreateTempFile(String name) throws IOException {
		File f = TempDirManager.getInstance().getFile(name);
		f.createNewFile();
		return f;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public File getFile() {
		return TempDirManager.getInstance().getFile(name);
	}

	@Override
	public FilePath getFilePath() {
		File f = getFile();
		return DirectoryPath.of(f.getParentFile().getAbsolutePath()).filePathOf(f.getName());
	}

	@Override
	public void create() throws IOException {
		File f = getFile();
		if (!f.exists() && !f.createNewFile()) {
			throw new IOException("Cannot create " + f);
		}
		created = true;
		cleaned = false;
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public void delete() {
		File f = getFile();
		if (!f.exists() || f.delete()) {
			cleaned = true;
		}
		created = false;
	}

	@Override
	public boolean isAlreadyCleaned() {
		return cleaned;
	}
}
