// Stand-in for the maker's library com.calnolio.program: the running program's folders below its installation folder, and this computer's identity kept in computer.properties; signed resources are not verified (no verifier lookup).
package com.calnolio.program;

public class ProgramPaths {

	private static ProgramPaths current;

	/** The folders of the running program, below its installation folder. */
	public static synchronized ProgramPaths get() {
		if (current == null) {
			current = new ProgramPaths();
			com.calnolio.file.DirectoryPath dir = com.calnolio.file.DirectoryPath.of(
					com.calnolio.lisa.application.installation.InstallationApplicationPathes.getInstance().getInstallationDir().toAbsolutePath().toString());
			current.programDirectory = new ProgramDirectory(dir);
			current.programDataDirectory = new ProgramDirectory(dir.directoryPathOf("data"));
		}
		return current;
	}

	/** A folder of the program and its folder of resources. */
	public static class ProgramDirectory {

		public final com.calnolio.file.DirectoryPath path;
		public final com.calnolio.file.DirectoryPath resourceDirectory;

		private ComputerInfo computerInfo;

		ProgramDirectory(com.calnolio.file.DirectoryPath path) {
			this.path = path;
			this.resourceDirectory = path.directoryPathOf("resources");
		}

		/** The identity of this computer, kept in the file computer.properties of this folder. */
		public synchronized ComputerInfo computerInfo() {
			if (computerInfo == null) {
				computerInfo = ComputerInfo.loadOrCreate(path.toJdkPath().resolve("computer.properties"));
			}
			return computerInfo;
		}
	}

	public Object resourceVerifierLookup() {
		return null;
	}

	public ProgramDirectory programDirectory;

	public ProgramDirectory programDataDirectory;
}
