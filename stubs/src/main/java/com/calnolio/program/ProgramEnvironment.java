// Stand-in for the maker's library com.calnolio.program: ProgramEnvironment with the members the project calls, values held in memory.
package com.calnolio.program;

public class ProgramEnvironment {

	private static com.calnolio.program.ProgramEnvironment current;

	/** The environment of the running program; its release is the running software's version (see VersionService). */
	public static synchronized com.calnolio.program.ProgramEnvironment get() {
		if (current == null) {
			current = new ProgramEnvironment();
			String version = com.calnolio.lisa.spi.VersionService.getSoftwareVersion().toPersistent();
			current.swReleaseDirectory = SwReleaseDirectory.of(version.substring(0, version.indexOf(';')));
			current.installationDir = com.calnolio.file.DirectoryPath.of(
					com.calnolio.lisa.application.installation.InstallationApplicationPathes.getInstance().getInstallationDir().toAbsolutePath().toString());
			// The program's own descriptor stands in its installation folder.
			current.programDescriptorPath = ProgramDescriptor.lookupProgramDescriptorFile(current.installationDir);
		}
		return current;
	}

	public java.lang.String createVMParameter() {
		return null;
	}

	public com.calnolio.file.FilePath programDescriptorPath;

	public com.calnolio.file.DirectoryPath installationDir;

	public Object softwareManagerSwReleaseId;

	public Object dictionaryBundlePath;

	public java.lang.String defaultLanguageTag;

	public Object defaultUIScale;

	public com.calnolio.file.FileSystemPath trustStorePath;

	public com.calnolio.base.crypto.Password trustStorePassword;

	public com.calnolio.program.SwReleaseDirectory swReleaseDirectory;

	public java.lang.String programId;

	public java.lang.String executionContext;

	public com.calnolio.base.misc.ProxySettings hostProxySettings;

	public static com.calnolio.program.ProgramEnvironment of(com.calnolio.base.collection.list.IList<java.io.File> a0, boolean a1, Object a2, Object a3, com.calnolio.file.FilePath a4, com.calnolio.file.DirectoryPath a5, java.lang.String a6, java.lang.String a7, java.lang.String a8, java.lang.String a9, com.calnolio.base.misc.ProxySettings a10, Object a11, java.lang.String a12, Object a13, java.lang.String a14, Object a15, Object a16, Object a17, Object a18) {
		return null;
	}
}
