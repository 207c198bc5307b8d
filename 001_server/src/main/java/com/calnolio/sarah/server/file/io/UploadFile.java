/*
 * Server file whose backing file is filled from a stream when upload is called.
 */
package com.calnolio.sarah.server.file.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ln.base_io_old.IOService;

import org.jetbrains.annotations.NotNull;

/**
 * Encapsulates an uploaded file on the server.
 */
public class UploadFile extends ServerFile {

    public UploadFile(@NotNull File file, String fileName) {
        super(file, fileName);
    }

    public void upload(InputStream inputStream) throws IOException {
        // FileOutputStream truncates the existing file first, so a repeated upload replaces the
        // content instead of appending to it.
        IOService.get().copyStreams(
                inputStream,
                new FileOutputStream(file),
                false, true, null);
    }
}
