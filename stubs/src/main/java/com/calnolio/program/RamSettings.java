// Stand-in for the maker's library com.calnolio.program: the heap sizes a program starts with (in MB; a relative maximum in percent of the computer's memory, 0 if none).
package com.calnolio.program;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

public final class RamSettings {

	/** The file beside a program descriptor that holds the heap sizes set for that program. */
	static final String LOCAL_FILE = "ram_settings.properties";

	/** 256 MB at the start and at most 1024 MB, or, with a relative maximum, at most a quarter of the computer's memory. */
	public static final RamSettings DEFAULT = new RamSettings(256, 1024, 25);

	public final int minHeapSize;

	public final int maxHeapSize;

	public final int maxHeapSizeRel;

	private RamSettings(int minHeapSize, int maxHeapSize, int maxHeapSizeRel) {
		this.minHeapSize = minHeapSize;
		this.maxHeapSize = maxHeapSize;
		this.maxHeapSizeRel = maxHeapSizeRel;
	}

	public static RamSettings of(int minHeapSize, int maxHeapSize, int maxHeapSizeRel) {
		return new RamSettings(minHeapSize, maxHeapSize, maxHeapSizeRel);
	}

	/** The heap sizes kept in the local file of the given folder (a DirectoryPath); empty if there is none. */
	public static Optional<RamSettings> materializeFromLocalFile(Object programPaths, Object directory) {
		Path file = ((com.calnolio.file.DirectoryPath) directory).toJdkPath().resolve(LOCAL_FILE);
		if (!Files.isRegularFile(file)) {
			return Optional.empty();
		}
		try (InputStream in = Files.newInputStream(file)) {
			Properties p = new Properties();
			p.load(in);
			return Optional.of(fromProperties(p, DEFAULT));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the heap sizes to the local file of the given folder (a DirectoryPath); returns the file written. */
	public Object beamToLocalFile(Object programPaths, Object directory) {
		Path file = ((com.calnolio.file.DirectoryPath) directory).toJdkPath().resolve(LOCAL_FILE);
		Properties p = new Properties();
		p.setProperty("minHeapSize", Integer.toString(minHeapSize));
		p.setProperty("maxHeapSize", Integer.toString(maxHeapSize));
		p.setProperty("maxHeapSizeRel", Integer.toString(maxHeapSizeRel));
		try (OutputStream out = Files.newOutputStream(file)) {
			p.store(out, "heap settings");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return com.calnolio.file.FilePath.of(file.toString());
	}

	/** The sizes under the keys minHeapSize, maxHeapSize and maxHeapSizeRel; a missing key keeps the value of the fallback. */
	static RamSettings fromProperties(Properties p, RamSettings fallback) {
		return new RamSettings(Integer.parseInt(p.getProperty("minHeapSize", Integer.toString(fallback.minHeapSize)).trim()),
				Integer.parseInt(p.getProperty("maxHeapSize", Integer.toString(fallback.maxHeapSize)).trim()),
				Integer.parseInt(p.getProperty("maxHeapSizeRel", Integer.toString(fallback.maxHeapSizeRel)).trim()));
	}

	@Override
	public String toString() {
		return "min " + minHeapSize + " MB, max " + (maxHeapSizeRel != 0 ? maxHeapSizeRel + " %" : maxHeapSize + " MB");
	}
}
