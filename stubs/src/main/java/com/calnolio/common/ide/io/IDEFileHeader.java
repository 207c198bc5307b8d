// Stand-in for the maker's library com.calnolio.common: IDEFileHeader with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDEFileHeader {

	public com.calnolio.lisa.util.SoftwareVersion getSoftwareVersion() {
		return null;
	}

	public ln.base_data.uri.URI getProgramID() {
		return null;
	}

	public Object getOptionalData(java.lang.String a0) {
		return null;
	}

	public com.calnolio.common.ide.nodes.mainclasses.ProgramType getProgramType() {
		return null;
	}

	public ln.base_data.i18n.UIName getProgramName() {
		return null;
	}

	public com.calnolio.common.ide.nodes.mainclasses.LicenseType getLicenseType() {
		return null;
	}

	public com.calnolio.lisa.license.LicenseModule getLicenseModule() {
		return null;
	}

	public ln.base_data.other.UUID getMainClassID() {
		return null;
	}

	public ln.base_data.num.Int32 getProjectRevision() {
		return null;
	}

	public ln.base_data.other.Binary getProgramDescription() {
		return null;
	}

	public ln.base_data.num.Int32 getMaximumNumberOfUsagesPerDatabase() {
		return null;
	}

	public ln.base_data.other.Bool hasUnlimitedUsages() {
		return null;
	}

	public Object getDeploymentClasses() {
		return null;
	}

	public Object getOptionalData() {
		return null;
	}

	public IDEFileHeader(com.calnolio.common.ide.nodes.mainclasses.IDEMainClass a0, ln.base_data.num.Int32 a1, com.calnolio.common.ide.io.IDEVersion a2) {
	}

	public void putOptionalData(java.lang.String a0, ln.base_data.Data a1) {
	}

	public IDEFileHeader(com.calnolio.common.ide.nodes.mainclasses.ProgramType a0, ln.base_data.other.UUID a1, ln.base_data.num.Int32 a2, ln.base_data.uri.URI a3, com.calnolio.common.ide.nodes.mainclasses.LicenseType a4, com.calnolio.lisa.license.LicenseModule a5, ln.base_data.i18n.UIName a6, ln.base_data.other.Binary a7, Object a8, ln.base_data.num.Int32 a9, ln.base_data.other.Bool a10, ln.imdb.persistent.collections.PersistentList<com.calnolio.common.ide.apps.AppDeploymentClass> a11) {
	}

	public boolean isLicenseSupported(com.calnolio.lisa.license.License a0) {
		return false;
	}
}
