// Stand-in for the maker's library com.calnolio.program: the running program's environment (release, installation folder, program descriptor) and the one a started program gets, handed on as a VM option.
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

	/** The system property that hands an environment to a program started by this one. */
	static final String VM_PROPERTY = "calnolio.programEnvironment";

	/** The VM option "-Dcalnolio.programEnvironment=..." that hands this environment to a started program (its values as a Base64 properties text). */
	public java.lang.String createVMParameter() {
		java.util.Properties p = new java.util.Properties();
		put(p, "programId", programId);
		put(p, "executionContext", executionContext);
		put(p, "programDescriptorPath", programDescriptorPath);
		put(p, "installationDir", installationDir);
		put(p, "softwareManagerSwReleaseId", softwareManagerSwReleaseId);
		put(p, "dictionaryBundlePath", dictionaryBundlePath);
		put(p, "defaultLanguageTag", defaultLanguageTag);
		put(p, "defaultUIScale", defaultUIScale);
		put(p, "trustStorePath", trustStorePath);
		java.io.StringWriter text = new java.io.StringWriter();
		try {
			p.store(text, null);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return "-D" + VM_PROPERTY + "=" + java.util.Base64.getEncoder().encodeToString(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static void put(java.util.Properties p, String key, Object value) {
		if (value != null) {
			p.setProperty(key, value.toString());
		}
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

	/**
	 * The environment of a program this one starts; the values that this stand-in does not keep (class path,
	 * a flag, a second release id, program name, profile key, launch title and two more launch values) are
	 * passed by the caller but not used here.
	 */
	public static com.calnolio.program.ProgramEnvironment of(com.calnolio.base.collection.list.IList<java.io.File> classPath, boolean flag, Object softwareManagerSwReleaseId, Object otherSwReleaseId, com.calnolio.file.FilePath programDescriptorPath, com.calnolio.file.DirectoryPath installationDir, java.lang.String programId, java.lang.String programName, java.lang.String executionContext, java.lang.String profileKey, com.calnolio.base.misc.ProxySettings proxySettings, Object dictionaryBundlePath, java.lang.String languageTag, Object uiScale, java.lang.String launchTitle, Object launchValue1, Object launchValue2, Object trustStorePath, Object trustStorePassword) {
		ProgramEnvironment environment = new ProgramEnvironment();
		environment.softwareManagerSwReleaseId = softwareManagerSwReleaseId;
		environment.programDescriptorPath = programDescriptorPath;
		environment.installationDir = installationDir;
		environment.programId = programId;
		environment.executionContext = executionContext;
		environment.hostProxySettings = proxySettings;
		environment.dictionaryBundlePath = dictionaryBundlePath;
		environment.defaultLanguageTag = languageTag;
		environment.defaultUIScale = uiScale;
		environment.trustStorePath = (com.calnolio.file.FileSystemPath) trustStorePath;
		environment.trustStorePassword = (com.calnolio.base.crypto.Password) trustStorePassword;
		return environment;
	}
}
