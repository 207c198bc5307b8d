// Stand-in for the maker's library com.calnolio.lisa.util: extra services of a development environment, found by ServiceLoader; an installed product has none.
package com.calnolio.lisa.util.development;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;

import com.calnolio.file.FilePath;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.program.RamSettings;
import ln.base_data.time.point.Date;

public interface DevelopmentService {

	static Optional<DevelopmentService> get() {
		return ServiceLoader.load(DevelopmentService.class).findFirst();
	}

	static DevelopmentService getElseThrow() {
		return get().orElseThrow(() -> new NoSuchElementException("No development environment"));
	}

	void initProgramPaths();

	void initDevelopmentEnvironment();

	void copyDriverJarsToProgramResources();

	Set<LicenseModule> getLicenseModules();

	Date getEstimatedEolDate();

	RamSettings getDefaultRAMSettings(boolean server);

	FilePath findExistingProgramResource(String programResourceName);

	boolean hasLocalServerChangeEventFile(String modelKey);

	JDBCDatabaseConfig getLocalServerChangeEventFileDatabaseConfig(String modelKey);

	SimpleTableReport createImdbLogFileReport(List<String> paths, List<Long> sizes, List<Long> times);
}
