// Stand-in for the maker's library com.calnolio.lnswmgr_update: remembers the files an installation created (to remove them when it fails).
package com.calnolio.lnswmgr_update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.file.FilePath;

public class InstallationContext {

	private final List<FilePath> createdFiles = new ArrayList<>();

	public synchronized void addCreatedFile(FilePath file) {
		createdFiles.add(file);
	}

}
