// Stand-in for the maker's library com.calnolio.log: RootLogDirectoryService, kept in memory.
package com.calnolio.log;

public interface RootLogDirectoryService {

	com.calnolio.file.DirectoryPath getRootLogDirectory();
}
