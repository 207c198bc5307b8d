// Stand-in for the maker's library com.calnolio.common: reading and writing program files of the app platform (a plain stand-in of the host): the platform's program format is not to be had here, so every program file is refused with the I/O error its callers handle.
package com.calnolio.common.ide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class IDESerializationUtil {

	private static IDEFileFormatException refused(Object source) {
		return new IDEFileFormatException("Kein Programm der App-Plattform (ihr Programmformat ist hier nicht verfügbar): " + source);
	}

	private static IDEFileFormatException refused(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return refused("die gewählte Datei");
		}
	}

	public static IDESerializedProgram readSerializableProgramFromStreamThrowRuntimeException(InputStream in) {
		try {
			throw refused(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static IDEFileHeader readHeaderFromStream(InputStream in) throws IOException {
		throw refused(in);
	}

	public static IDEProgram readExecutableWithoutLicenseChecking(InputStream in) throws IOException {
		throw refused(in);
	}

	public static IDEProgram readExecutableFromStream(java.io.BufferedInputStream in) throws IOException {
		throw refused(in);
	}

	public static IDEProgram readExecutable(java.io.FileInputStream in) throws IOException {
		throw refused(in);
	}

	public static IDEProgram readExecutable(java.io.File file) throws IOException {
		throw refused(file);
	}

	/** The tree of a program, to be written by {@link #writeExecutableToStream}. */
	public static IDESerializedTree serializeTree(com.calnolio.common.ide.nodes.structure.IDERootNode root, IDEVersion languageLevel) {
		return new IDESerializedTree();
	}

	/** Refused: no program file of the platform can be written here; the stream is closed. */
	public static void writeExecutableToStream(OutputStream out, IDESerializedTree tree, IDEFileHeader header) throws IOException {
		try (OutputStream stream = out) {
			throw refused(header);
		}
	}
}
