// Stand-in for the maker's library com.calnolio.lisa.application: the folders of an installed product: the installation directory (system property "calnolio.installationDir", else the working dir).
package com.calnolio.lisa.application.installation;

import java.nio.file.Path;
import java.nio.file.Paths;

import ln.application.ApplicationPaths;

public class InstallationApplicationPathes extends ApplicationPaths {

	private static volatile InstallationApplicationPathes instance;

	public InstallationApplicationPathes() {
		instance = this;
	}

	public static InstallationApplicationPathes getInstance() {
		InstallationApplicationPathes i = instance;
		return i != null ? i : new InstallationApplicationPathes();
	}

	public Path getInstallationDir() {
		return Paths.get(System.getProperty("calnolio.installationDir", getWorkingDir().getAbsolutePath()));
	}
}
