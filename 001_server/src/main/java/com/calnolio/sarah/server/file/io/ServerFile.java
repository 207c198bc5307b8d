/*
 * Holds a file on the server together with the name it should carry, which can differ from the
 * name of the file on disk. getFileInfo reads the length on every call, and destroy deletes the
 * file through LisaFileSupport; subclasses such as UploadFile inherit both.
 */
package com.calnolio.sarah.server.file.io;

import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Encapsulates an uploaded file on the server.
 */
public abstract class ServerFile {
    File file;
    String fileName;

    ServerFile(@NotNull File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }

    @NotNull
    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    @NotNull
    FileInfo getFileInfo() {
        return new FileInfo(fileName, file.length());
    }

    public void destroy() {
        LisaFileSupport.deleteFileAndLogExceptions(file, true);
    }
}
