// Stand-in for the maker's library com.calnolio.log: the interface RootLogDirectoryService: the members that the project's classes implement or call, no state of its own.
package com.calnolio.log;

public interface RootLogDirectoryService {

	com.calnolio.file.DirectoryPath getRootLogDirectory();
}
