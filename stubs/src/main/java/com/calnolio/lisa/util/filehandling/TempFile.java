// Stand-in for the maker's library com.calnolio.lisa.util: a file in the client's temporary directory (e.g. a downloaded document opened by another program).
package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;

import com.calnolio.file.FilePath;

public interface TempFile {

	String getName();

	File getFile();

	FilePath getFilePath();

	void create() throws IOException;

	boolean isCreated();

	void delete();

	boolean isAlreadyCleaned();
}
