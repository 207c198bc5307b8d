// Stand-in for the maker's library com.calnolio.lisa: the version of the running software, from a ServiceLoader provider, else the system property "calnolio.softwareVersion", else the version and build day that the build wrote into version.properties (a build that fills in nothing gives 0.0.0.0, built on the day of this class file).
package com.calnolio.lisa.spi;

import java.io.InputStream;
import java.util.Properties;
import java.util.ServiceLoader;

import com.calnolio.lisa.util.SoftwareVersion;

public interface VersionService {

	SoftwareVersion getVersion();

	static SoftwareVersion getSoftwareVersion() {
		return ServiceLoader.load(VersionService.class).findFirst().map(VersionService::getVersion)
				.orElseGet(() -> System.getProperty("calnolio.softwareVersion") != null
						? SoftwareVersion.fromPersistent(System.getProperty("calnolio.softwareVersion")) : BuildVersion.VERSION);
	}
}

/** The version of the build, read once. */
final class BuildVersion {

	static final SoftwareVersion VERSION = read();

	private BuildVersion() {
	}

	private static SoftwareVersion read() {
		Properties build = new Properties();
		try (InputStream in = VersionService.class.getResourceAsStream("version.properties")) {
			if (in != null) {
				build.load(in);
			}
		} catch (java.io.IOException e) {
			// no version from the build
		}
		String version = build.getProperty("version", "");
		String day = build.getProperty("buildDay", "");
		if (!day.matches("\\d{8}")) {
			try {
				long built = VersionService.class.getResource("VersionService.class").openConnection().getLastModified();
				day = String.format("%tY%<tm%<td", built > 0 ? built : System.currentTimeMillis());
			} catch (java.io.IOException e) {
				day = String.format("%tY%<tm%<td", System.currentTimeMillis());
			}
		}
		return SoftwareVersion.fromPersistent((version.matches("\\d+(\\.\\d+)*(-.*)?") ? version : "0.0.0.0") + ";" + day);
	}
}
