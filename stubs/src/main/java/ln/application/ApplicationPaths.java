// Stand-in for the maker's library ln.application: the folders of the application (config, log, temp, working dir), below the working dir unless overridden.
package ln.application;

import java.io.File;

public class ApplicationPaths {

	public File getWorkingDir() {
		return new File(System.getProperty("user.dir"));
	}

	public File getConfigDir() {
		return dir("config");
	}

	public File getLogDir() {
		return dir("log");
	}

	public File getTempDir() {
		return dir("temp");
	}

	private File dir(String name) {
		File dir = new File(getWorkingDir(), name);
		dir.mkdirs();
		return dir;
	}
}
