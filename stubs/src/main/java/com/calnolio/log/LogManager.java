// Stand-in for the maker's library com.calnolio.log: the root folder of this process's stage log: the one the program's RootLogDirectoryService (ServiceLoader) names, made once; else the system property calnolio.log.dir, else .calnolio/logs in the user's home.
package com.calnolio.log;

import java.nio.file.Paths;
import java.util.ServiceLoader;

import com.calnolio.file.DirectoryPath;

public final class LogManager {

	private static DirectoryPath rootDirectory;

	private LogManager() {
	}

	public static synchronized DirectoryPath getRootDirectory() {
		if (rootDirectory == null) {
			String dir = System.getProperty("calnolio.log.dir");
			rootDirectory = ServiceLoader.load(RootLogDirectoryService.class).findFirst().map(RootLogDirectoryService::getRootLogDirectory)
					.orElseGet(() -> DirectoryPath.of(dir != null ? dir : Paths.get(System.getProperty("user.home"), ".calnolio", "logs").toString()));
			rootDirectory.toJdkPath().toFile().mkdirs();
		}
		return rootDirectory;
	}
}
