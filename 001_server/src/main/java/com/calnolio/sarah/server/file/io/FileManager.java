package com.calnolio.sarah.server.file.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages server files and allows access by key.
 * @param <T> type of the {@link ServerFile} managed by this.
 */
public abstract class FileManager<T extends ServerFile> {

    private final Map<String, T> files;

    public FileManager() {
        this.files = new ConcurrentHashMap<String, T>();
    }

    /**
     * Hands the file to the caller, who then owns its cleanup; destroy here no longer reaches it.
     */
    public T getAndRemoveFile(String key) {
        return files.remove(key);
    }

    public T getFile(String key) {
        return files.get(key);
    }

    /**
     * Destroys only the files still registered.
     */
    public void destroy() {
        files.values().forEach(ServerFile::destroy);
    }

    /**
     * Registers the file under the given key.
     */
    void addFile(String key, T file) {
        // A file already under the same key is replaced without being destroyed.
        files.put(key, file);
    }
}
