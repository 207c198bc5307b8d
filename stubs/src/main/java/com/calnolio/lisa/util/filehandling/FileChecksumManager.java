// Stand-in for the maker's library com.calnolio.lisa.util: checksums of files, cached by path, size and time of change.
package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileChecksumManager {

	private static final FileChecksumManager INSTANCE = new FileChecksumManager();

	private final Map<String, String> cache = new ConcurrentHashMap<>();

	private FileChecksumManager() {
	}

	public static FileChecksumManager getInstance() {
		return INSTANCE;
	}

	public String calculateChecksum(File file) throws IOException {
		String key = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified();
		String sum = cache.get(key);
		if (sum == null) {
			sum = FileUtil.calculateCheckSumAsBinaryFile(file);
			cache.put(key, sum);
		}
		return sum;
	}
}
