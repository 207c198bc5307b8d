// Stand-in for the maker's library com.calnolio.singleinstance: takes the instance lock (file "singleinstance.lock" in the base directory).
package com.calnolio.singleinstance;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

public final class SingleInstanceManager {

	private SingleInstanceManager() {
	}

	/** The returned instance is local when the lock was free; otherwise another instance runs. */
	public static SingleInstance initSingleInstance(Path baseDirectory, Consumer<String> log) throws IOException {
		Files.createDirectories(baseDirectory);
		Path lockFile = baseDirectory.resolve("singleinstance.lock");
		FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		FileLock lock;
		try {
			lock = channel.tryLock();
		} catch (OverlappingFileLockException e) {
			lock = null;
		}
		if (lock == null) {
			log.accept("single instance lock " + lockFile + " is held by another instance");
		}
		return new SingleInstance(channel, lock);
	}
}
