// Stand-in for the maker's library com.calnolio.program: ProgramDescriptor with the members the project calls, values held in memory.
package com.calnolio.program;

public class ProgramDescriptor {

	public static com.calnolio.file.FilePath lookupProgramDescriptorFile(java.lang.Object a0) {
		return null;
	}

	public com.calnolio.program.RamSettings ramSettings;

	public com.calnolio.program.SwReleaseInfo swReleaseInfo;

	public com.calnolio.base.collection.iterate.ObjectIterable<com.calnolio.program.ProgramResource> programResources = com.calnolio.base.collection.iterate.ObjectIterable.of();

	public static com.calnolio.program.ProgramDescriptor read(com.calnolio.file.FilePath a0, Object a1) throws java.io.IOException {
		return null;
	}

	public static com.calnolio.program.ProgramDescriptor read(java.lang.String a0, Object a1, com.calnolio.base.io.bytes.RRandomAccessByteTunnel a2) {
		return null;
	}

	public static com.calnolio.program.ProgramDescriptor read(java.lang.String a0, Object a1, byte[] a2) {
		return null;
	}

	public java.lang.String programId;

	public Object calcFileName() {
		return null;
	}
}
