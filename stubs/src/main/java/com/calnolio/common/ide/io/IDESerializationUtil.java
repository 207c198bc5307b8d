// Stand-in for the maker's library com.calnolio.common: IDESerializationUtil with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDESerializationUtil {

	public static com.calnolio.common.ide.io.IDESerializedProgram readSerializableProgramFromStreamThrowRuntimeException(java.io.InputStream a0) {
		return null;
	}

	public static com.calnolio.common.ide.io.IDEFileHeader readHeaderFromStream(java.io.InputStream a0) {
		return null;
	}

	public static com.calnolio.common.ide.io.IDEProgram readExecutableWithoutLicenseChecking(java.io.InputStream a0) {
		return null;
	}

	public static com.calnolio.common.ide.io.IDEProgram readExecutableFromStream(java.io.BufferedInputStream a0) throws IDEFileFormatException {
		return null;
	}

	public static com.calnolio.common.ide.io.IDEProgram readExecutable(java.io.FileInputStream a0) throws java.io.IOException {
		return null;
	}

	public static com.calnolio.common.ide.io.IDEProgram readExecutable(java.io.File a0) throws java.io.IOException {
		return null;
	}

	public static com.calnolio.common.ide.io.IDESerializedTree serializeTree(com.calnolio.common.ide.nodes.structure.IDERootNode a0, com.calnolio.common.ide.io.IDEVersion a1) {
		return null;
	}

	public static void writeExecutableToStream(java.io.FileOutputStream a0, com.calnolio.common.ide.io.IDESerializedTree a1, com.calnolio.common.ide.io.IDEFileHeader a2) {
	}
}
