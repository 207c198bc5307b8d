// Stand-in for the maker's library com.calnolio.singleinstance: the lock of one program instance (a file lock); isLocal tells whether this process holds it. Listeners are kept, but a second instance only meets the lock and tells the first nothing, so they are never called.
package com.calnolio.singleinstance;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingleInstance {

	private final FileChannel channel;
	private final FileLock lock;
	private final List<SingleInstanceListener> listeners = new CopyOnWriteArrayList<>();

	SingleInstance(FileChannel channel, FileLock lock) {
		this.channel = channel;
		this.lock = lock;
	}

	/** True when this process is the running instance (holds the lock). */
	public boolean isLocal() {
		return lock != null && lock.isValid();
	}

	/** Releases the lock and closes the lock file. */
	public void destroy() throws IOException {
		try {
			if (lock != null && lock.isValid()) {
				lock.release();
			}
		} finally {
			channel.close();
		}
	}

	public void addSingleInstanceListener(SingleInstanceListener listener) {
		listeners.add(listener);
	}

	public void removeSingleInstanceListener(SingleInstanceListener listener) {
		listeners.remove(listener);
	}
}
