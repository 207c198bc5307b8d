// Stand-in for the maker's library com.calnolio.lisa: the version of the running software, from a ServiceLoader provider, else the system property "calnolio.softwareVersion".
package com.calnolio.lisa.spi;

import java.util.ServiceLoader;

import com.calnolio.lisa.util.SoftwareVersion;

public interface VersionService {

	SoftwareVersion getVersion();

	static SoftwareVersion getSoftwareVersion() {
		return ServiceLoader.load(VersionService.class).findFirst().map(VersionService::getVersion)
				.orElseGet(() -> SoftwareVersion.fromPersistent(System.getProperty("calnolio.softwareVersion", "0.0.0.0")));
	}
}
