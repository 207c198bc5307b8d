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
	 * The environment of a program this one starts: the software manager release (a2), its descriptor
	 * (a4) and folder (a5), program id (a6), execution context (a8), proxy (a10), dictionary (a11),
	 * language (a12), UI scale (a13) and trust store (a17, a18); the other values are not kept here.
	 */
	public static com.calnolio.program.ProgramEnvironment of(com.calnolio.base.collection.list.IList<java.io.File> a0, boolean a1, Object a2, Object a3, com.calnolio.file.FilePath a4, com.calnolio.file.DirectoryPath a5, java.lang.String a6, java.lang.String a7, java.lang.String a8, java.lang.String a9, com.calnolio.base.misc.ProxySettings a10, Object a11, java.lang.String a12, Object a13, java.lang.String a14, Object a15, Object a16, Object a17, Object a18) {
		ProgramEnvironment environment = new ProgramEnvironment();
		environment.softwareManagerSwReleaseId = a2;
		environment.programDescriptorPath = a4;
		environment.installationDir = a5;
		environment.programId = a6;
		environment.executionContext = a8;
		environment.hostProxySettings = a10;
		environment.dictionaryBundlePath = a11;
		environment.defaultLanguageTag = a12;
		environment.defaultUIScale = a13;
		environment.trustStorePath = (com.calnolio.file.FileSystemPath) a17;
		environment.trustStorePassword = (com.calnolio.base.crypto.Password) a18;
		return environment;
	}
}
