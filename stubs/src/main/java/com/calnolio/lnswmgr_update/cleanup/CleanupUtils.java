// Stand-in for the maker's library com.calnolio.lnswmgr_update: the folder of new programs that an update fills before the restart.
package com.calnolio.lnswmgr_update.cleanup;

public class CleanupUtils {

	/** Deletes a folder made by addProgramDescriptorToNewPrograms with all it holds. */
	public static void deleteNewProgramsDir(com.calnolio.file.DirectoryPath dir) throws java.io.IOException {
		dir.delete();
	}

	/**
	 * Copies a program descriptor into the folder of new programs of an installation (newPrograms/installationId in the
	 * program data folder) under the given name; returns that folder.
	 */
	public static com.calnolio.file.DirectoryPath addProgramDescriptorToNewPrograms(String installationId,
			com.calnolio.file.FilePath descriptor, String name) throws java.io.IOException {
		com.calnolio.file.DirectoryPath dir = com.calnolio.program.ProgramPaths.get().programDataDirectory.path
				.directoryPathOf("newPrograms").directoryPathOf(installationId).createIfNotExists();
		java.nio.file.Files.copy(descriptor.toJdkPath(), dir.filePathOf(name).toJdkPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return dir;
	}
}
