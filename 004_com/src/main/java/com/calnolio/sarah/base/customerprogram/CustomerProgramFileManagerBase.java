package com.calnolio.sarah.base.customerprogram;

import com.calnolio.lisa.util.filehandling.FileChecksumManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.cache.CacheContent;
import ln.application.cache.MapBasedCacheContent;
import ln.base_util.classloader.CustomerProgramFileClassLoader;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the file managers that put the customer program files of a model into the customer
 * program class loaders. The cache content maps each model key to the absolute paths of its files.
 */
public abstract class CustomerProgramFileManagerBase extends AbstractApplicationComponent {

    public static final ApplicationComponentID APPLICATION_COMPONENT_ID =
            ApplicationComponentID.createWithApplicationComponentClass(CustomerProgramFileManagerBase.class);

    /**
     * Shared libraries unpacked by this process, by file name, with the content they had then.
     */
    private static final Map<String, byte[]> UNPACKED_LIBRARIES = new ConcurrentHashMap<>();

    private final MapBasedCacheContent<ModelKey, Set<String>> cacheContent = new MapBasedCacheContent<>();

    /**
     * Waits until the customer program files of the model key are loaded, if a loading runs.
     *
     * @param maxWait the longest time to wait, null for no limit
     * @param key the model key
     */
    public static void ensureClassFilesLoaded(@Nullable Duration maxWait, @NotNull ModelKey key) {
        long end = maxWait == null ? Long.MAX_VALUE : System.currentTimeMillis() + maxWait.toMillis();
        while (CustomerProgramFileClassLoader.getState(key.toString()) == CustomerProgramFileClassLoader.State.LOADING_STARTED
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public CacheContent getCacheContent() {
        return cacheContent;
    }

    /**
     * Puts the files recorded in the cache content into the class loaders, so a loader made since
     * they were added knows them too.
     */
    protected void addContainerContentToClassLoaderIfNecessary() throws MalformedURLException {
        for (Set<String> fileNames : cacheContent.getMap().values()) {
            for (String fileName : fileNames) {
                CustomerProgramFileClassLoader.addURLToAllLoaders(new File(fileName).toURI().toURL());
            }
        }
    }

    /**
     * @return true if the file is there, not empty, and has the given checksum
     */
    protected boolean fileIsAsExpected(@NotNull File file, @Nullable String checkSum) throws IOException {
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        return checkSum == null || checkSum.equals(FileChecksumManager.getInstance().calculateChecksum(file));
    }

    protected void ensureDirectoryExists(@NotNull Path directory) throws IOException {
        Files.createDirectories(directory);
    }

    /**
     * Unpacks the files of a native library archive into the directory. A shared library this process
     * has already unpacked with another content cannot be replaced while it is loaded; then
     * {@link #requireAProcessRestartDueToSharedLibraryChange(String)} is called.
     */
    protected void unpackOneNativeLibraryArchive(@NotNull String archivePath, @NotNull Path targetDirectory) throws IOException {
        ensureDirectoryExists(targetDirectory);
        try (JarFile jar = new JarFile(archivePath)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = Path.of(entry.getName()).getFileName().toString();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                byte[] content;
                try (InputStream in = jar.getInputStream(entry)) {
                    content = in.readAllBytes();
                }
                byte[] unpackedBefore = UNPACKED_LIBRARIES.get(name);
                if (unpackedBefore != null && !Arrays.equals(unpackedBefore, content)) {
                    requireAProcessRestartDueToSharedLibraryChange(libraryName(name));
                    continue;
                }
                Path target = targetDirectory.resolve(name);
                if (!Files.isRegularFile(target) || !Arrays.equals(Files.readAllBytes(target), content)) {
                    Files.write(target, content);
                }
                UNPACKED_LIBRARIES.put(name, content);
            }
        }
    }

    /**
     * Called when a shared library that is in use in this process comes with a new content.
     *
     * @param libAsNameWithoutLib the library's name as for System.loadLibrary, e.g. "foo" for libfoo.so
     */
    protected abstract void requireAProcessRestartDueToSharedLibraryChange(String libAsNameWithoutLib);

    private static String libraryName(String fileName) {
        String name = fileName;
        int dot = name.indexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.startsWith("lib") ? name.substring(3) : name;
    }
}
