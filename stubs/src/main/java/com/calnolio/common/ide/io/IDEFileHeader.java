// Stand-in for the maker's library com.calnolio.common: the header of an IDE program file: what the program is, its licence data, revision, deployment classes and optional data.
package com.calnolio.common.ide.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.util.SoftwareVersion;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.uri.URI;

public class IDEFileHeader {

	private final ProgramType programType;
	private final UUID mainClassID;
	private final Int32 projectRevision;
	private final URI programID;
	private final LicenseType licenseType;
	private final LicenseModule licenseModule;
	private final UIName programName;
	private final Binary programDescription;
	private final IDEVersion version;
	private final Int32 maximumNumberOfUsagesPerDatabase;
	private final Bool unlimitedUsages;
	private final List<AppDeploymentClass> deploymentClasses = new ArrayList<>();
	private final Map<String, Data> optionalData = new LinkedHashMap<>();

	/** The header of a program made from the main class (only what the main class tells: id and deployment classes). */
	public IDEFileHeader(IDEMainClass mainClass, Int32 projectRevision, IDEVersion version) {
		this(null, mainClass.getUUID(), projectRevision, null, null, null, null, null, version, null, null,
				mainClass.getDeploymentClasses());
	}

	public IDEFileHeader(ProgramType programType, UUID mainClassID, Int32 projectRevision, URI programID, LicenseType licenseType,
			LicenseModule licenseModule, UIName programName, Binary programDescription, IDEVersion version,
			Int32 maximumNumberOfUsagesPerDatabase, Bool unlimitedUsages, List<AppDeploymentClass> deploymentClasses) {
		this.programType = programType;
		this.mainClassID = mainClassID;
		this.projectRevision = projectRevision;
		this.programID = programID;
		this.licenseType = licenseType;
		this.licenseModule = licenseModule;
		this.programName = programName;
		this.programDescription = programDescription;
		this.version = version;
		this.maximumNumberOfUsagesPerDatabase = maximumNumberOfUsagesPerDatabase;
		this.unlimitedUsages = unlimitedUsages;
		if (deploymentClasses != null) {
			this.deploymentClasses.addAll(deploymentClasses);
		}
	}

	/** The version of the IDE the program was written with, as text (NIL when unknown). */
	public ln.base_data.text.Text getSoftwareVersion() {
		return version == null ? ln.base_data.text.Text.NIL : ln.base_data.text.Text.valueOf(version.toString());
	}

	public URI getProgramID() {
		return programID;
	}

	public Data getOptionalData(String key) {
		return optionalData.get(key);
	}

	public Map<String, Data> getOptionalData() {
		return optionalData;
	}

	public void putOptionalData(String key, Data value) {
		optionalData.put(key, value);
	}

	public ProgramType getProgramType() {
		return programType;
	}

	public UIName getProgramName() {
		return programName;
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}

	public LicenseModule getLicenseModule() {
		return licenseModule;
	}

	public UUID getMainClassID() {
		return mainClassID;
	}

	public Int32 getProjectRevision() {
		return projectRevision;
	}

	public Binary getProgramDescription() {
		return programDescription;
	}

	public IDEVersion getVersion() {
		return version;
	}

	public Int32 getMaximumNumberOfUsagesPerDatabase() {
		return maximumNumberOfUsagesPerDatabase;
	}

	public Bool hasUnlimitedUsages() {
		return unlimitedUsages;
	}

	public List<AppDeploymentClass> getDeploymentClasses() {
		return deploymentClasses;
	}

	/** Licence check: the stand-in has no licences, so no licence supports the program. */
	public boolean isLicenseSupported(License license) {
		return false;
	}
}
