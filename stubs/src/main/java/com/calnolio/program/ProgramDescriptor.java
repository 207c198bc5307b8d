// Stand-in for the maker's library com.calnolio.program: reads a program descriptor (*.ln6): the program id, its release, its heap sizes and the files of the release; here a UTF-8 properties text.
package com.calnolio.program;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.FilePath;

/**
 * The descriptor text holds the keys programId, swReleaseId (e.g. 1.2.3.4), releaseDate and
 * estimatedEndOfLifeDate (yyyy-mm-dd, the latter optional), minHeapSize, maxHeapSize and
 * maxHeapSizeRel (optional, else RamSettings.DEFAULT) and one key resource.N per file of the
 * release: "relative path|checksum|length in bytes".
 */
public class ProgramDescriptor {

	static final String EXTENSION = ".ln6";

	public com.calnolio.program.RamSettings ramSettings;

	public com.calnolio.program.SwReleaseInfo swReleaseInfo;

	public ObjectIterable<com.calnolio.program.ProgramResource> programResources = ObjectIterable.of();

	public java.lang.String programId;

	/** The descriptor file in the folder (the highest name if there are several); if it holds none, a path in it that does not exist. */
	public static FilePath lookupProgramDescriptorFile(java.lang.Object directory) {
		Path dir = ((com.calnolio.file.FileSystemPath) directory).toJdkPath();
		String found = null;
		if (Files.isDirectory(dir)) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*" + EXTENSION)) {
				for (Path file : files) {
					String name = file.getFileName().toString();
					if (Files.isRegularFile(file) && (found == null || name.compareTo(found) > 0)) {
						found = name;
					}
				}
			} catch (IOException e) {
				found = null;
			}
		}
		return FilePath.of(dir.resolve(found != null ? found : "program" + EXTENSION).toString());
	}

	public static ProgramDescriptor read(FilePath file, Object resourceVerifierLookup) throws IOException {
		if (file == null) {
			throw new IOException("No program descriptor file is given for this program");
		}
		Path path = file.toJdkPath();
		if (!Files.isRegularFile(path)) {
			throw new IOException("Program descriptor not found: " + path);
		}
		return read(path.getFileName().toString(), resourceVerifierLookup, Files.readAllBytes(path));
	}

	public static ProgramDescriptor read(java.lang.String name, Object resourceVerifierLookup, com.calnolio.base.io.bytes.RRandomAccessByteTunnel tunnel) throws IOException {
		try {
			return read(name, resourceVerifierLookup, tunnel.readRemaining());
		} finally {
			tunnel.close();
		}
	}

	public static ProgramDescriptor read(java.lang.String name, Object resourceVerifierLookup, byte[] content) throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		ProgramDescriptor descriptor = new ProgramDescriptor();
		try {
			descriptor.programId = required(p, "programId", name);
			descriptor.swReleaseInfo = new SwReleaseInfo(SwReleaseId.of(required(p, "swReleaseId", name).trim()),
					date(required(p, "releaseDate", name)), p.getProperty("estimatedEndOfLifeDate") == null ? null : date(p.getProperty("estimatedEndOfLifeDate")));
			descriptor.ramSettings = RamSettings.fromProperties(p, RamSettings.DEFAULT);
			TreeMap<Integer, ProgramResource> resources = new TreeMap<>();
			for (String key : p.stringPropertyNames()) {
				if (key.startsWith("resource.")) {
					String[] parts = p.getProperty(key).split("\\|", -1);
					if (parts.length != 3) {
						throw new IOException("Program descriptor " + name + ": " + key + " is not \"path|checksum|length\"");
					}
					resources.put(Integer.parseInt(key.substring("resource.".length()).trim()), new ProgramResource(parts[0].trim(), parts[1].trim(), Long.parseLong(parts[2].trim())));
				}
			}
			List<ProgramResource> list = new ArrayList<>(resources.values());
			descriptor.programResources = ObjectIterable.ofAll(list);
		} catch (RuntimeException e) {
			throw new IOException("Program descriptor " + name + " cannot be read: " + e.getMessage(), e);
		}
		return descriptor;
	}

	private static String required(Properties p, String key, String name) throws IOException {
		String value = p.getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			throw new IOException("Program descriptor " + name + " has no " + key);
		}
		return value.trim();
	}

	private static LocalDate date(String value) {
		return LocalDate.ofJdk(java.time.LocalDate.parse(value.trim()));
	}

	/** The file name of this descriptor: "programId-release.ln6". */
	public String calcFileName() {
		return programId + "-" + swReleaseInfo.swReleaseId + EXTENSION;
	}
}
