package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.util.filehandling.DefaultTempFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Temporary file a server file is downloaded into to be opened locally. It remembers when the download finished
 * and guards download and start of the file by one lock.
 */
class DownloadTempFile extends DefaultTempFile
{
    private final Lock downloadAndExecuteLock = new ReentrantLock();
    private long lastModificationDate = -1L;

    /**
     * The object ID and the read-only flag are handled by the caller (lock and file attribute).
     *
     * @param deleteOnExitTempDir whether the file is deleted when the application ends.
     */
    DownloadTempFile(String fileName, long objectID, boolean readOnly, boolean deleteOnExitTempDir)
    {
        super(fileName);
        if (deleteOnExitTempDir)
        {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                File file = getFile();
                if (file != null && file.exists() && !file.delete())
                {
                    file.deleteOnExit();
                }
            }));
        }
    }

    /**
     * Creates the empty file; a failure is thrown unchecked, since the file is also created inside runnables.
     */
    @Override
    public void create()
    {
        try
        {
            super.create();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the absolute path of the file.
     */
    String getPath()
    {
        return getFile().getAbsolutePath();
    }

    Lock getDownloadAndExecuteLock()
    {
        return downloadAndExecuteLock;
    }

    /**
     * Records the modification time of the file as it is after the download, so later changes to it can be told.
     */
    void updateLastModificationDate()
    {
        File file = getFile();
        lastModificationDate = file == null ? -1L : file.lastModified();
    }
}
