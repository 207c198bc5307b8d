/*
 * Accepts uploads in two steps. First validateUpload asks the UploadAccessHandler whether the name
 * is allowed for its context type, and throws FileUploadDeniedException with a message naming the
 * extension if not. Only then does storeUploadedFile copy the stream into a new temp file and
 * register it in the inherited FileManager map under the container's key. isUploadValid gives a
 * plain yes or no, and removeAndDestroyUploadKey later drops a stored upload and deletes its file.
 */
package com.calnolio.sarah.server.file.io;

import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileContextType;

import java.io.IOException;
import java.io.InputStream;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UploadManager extends FileManager<UploadFile> {
    private final UploadAccessHandler accessHandler;

    public UploadManager(@NotNull UploadAccessHandler accessHandler) {
        this.accessHandler = accessHandler;
    }

    public void upload(@NotNull FileContainer fileContainer) throws IOException, FileUploadDeniedException {
        // Validation has to run first; in the other order a denied file would be written to disk
        // before it is rejected.
        validateUpload(fileContainer);
        storeUploadedFile(fileContainer);
    }

    public void validateUpload(@NotNull FileContainer fileContainer) throws FileUploadDeniedException {
        if (!accessHandler.isUploadAllowed(fileContainer)) {
            // A null name is replaced by an empty string so getFileNameExtension gets a non-null
            // argument; the message shows its result in upper case.
            String fileName = fileContainer.getFileName() != null ? fileContainer.getFileName() : "";
            String extension = FileUtil.getFileNameExtension(fileName);
            throw new FileUploadDeniedException(
                    UIText.textDE("Die Verwendung von Dateien des Formats %1 ist unzulässig! Bitte wenden Sie sich an Ihren Administrator!")
                            .param("%1", Text.valueOf(extension.toUpperCase())).build(),
                    "fileUploadNotAllowed", null);
        }
    }

    /**
     * Same check for callers that have only a name and a context type; the message matches the
     * container variant.
     */
    public void validateUpload(@NotNull String fileName, @NotNull FileContextType contextType) throws FileUploadDeniedException {
        if (!accessHandler.isUploadAllowed(fileName, contextType)) {
            String extension = FileUtil.getFileNameExtension(fileName);
            throw new FileUploadDeniedException(
                    UIText.textDE("Die Verwendung von Dateien des Formats %1 ist unzulässig! Bitte wenden Sie sich an Ihren Administrator!")
                            .param("%1", Text.valueOf(extension.toUpperCase())).build(),
                    "fileUploadNotAllowed", null);
        }
    }

    public boolean isUploadValid(@NotNull String fileName, @NotNull FileContextType contextType) {
        return accessHandler.isUploadAllowed(fileName, contextType);
    }

    /**
     * Tolerates a null key and a key with no stored file; otherwise the file leaves the map before
     * it is deleted.
     */
    public void removeAndDestroyUploadKey(@Nullable String uploadKey) {
        if (uploadKey != null) {
            UploadFile uploadFile = getAndRemoveFile(uploadKey);
            if (uploadFile != null) {
                uploadFile.destroy();
            }
        }
    }

    private void storeUploadedFile(FileContainer fileContainer) throws IOException {
        // Each upload gets its own temp file in the configured temp directory; the stored name is
        // the container's file name, not the temp file's.
        UploadFile uploadFile = new UploadFile(FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(),
                "uploadFile", "tmp"), fileContainer.getFileName());

        try (InputStream inputStream = fileContainer.getInputStream()) {
            uploadFile.upload(inputStream);
        } catch (IOException e) {
            // On a failed copy the partial temp file is deleted and nothing is registered, so the
            // key stays free.
            uploadFile.destroy();
            throw e;
        }
        // Registration happens only after a full copy; an existing entry under the same key is
        // replaced without its file being deleted.
        addFile(fileContainer.getKey(), uploadFile);
    }
}
