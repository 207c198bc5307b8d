// Stand-in for the maker's library com.calnolio.log: RootLogDirectoryService with the members the project calls, values held in memory.
package com.calnolio.log;

public interface RootLogDirectoryService {

	com.calnolio.file.DirectoryPath getRootLogDirectory();
}
