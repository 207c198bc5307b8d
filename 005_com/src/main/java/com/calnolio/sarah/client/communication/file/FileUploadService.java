/*
 * Uploads local files to the server under freshly generated keys and returns the keys of
 * successful uploads. Each upload writes a key of the form upload_<millis> into its context, with
 * _<n> appended when n is above zero. It then runs one FileUploadTask and lets
 * FileTaskErrorMessageHandler turn the task's result into an optional error message. Single
 * uploads show such a message at once and return null, while list uploads collect the messages and
 * show them together after the last file. A failed upload is not retried.
 */
package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.file.util.FileTaskErrorMessage;
import com.calnolio.sarah.client.communication.file.util.FileTaskErrorMessageHandler;
import com.calnolio.sarah.client.communication.file.util.FileTaskResult;
import com.calnolio.sarah.client.communication.file.util.StatusListenerFactory;
import com.calnolio.sarah.shared.web.FileTransmissionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUploadService
{
    private static final String FILE_KEY_PREFIX = "upload_";
    /**
     * Passed to FileTask.run as isLockUI: true runs the task on a worker thread while the caller
     * waits in a secondary event loop, and false runs it on the calling thread.
     */
    private static final boolean ASYNC_FLAG = true;
    private static final boolean SYNC_FLAG = false;
    private final TaskFactory<FileUploadTask> taskFactory;
    private final FileTaskErrorMessageHandler errorHandler;

    public FileUploadService()
    {
        this(FileUploadTask::new, new FileTaskErrorMessageHandler());
    }

    FileUploadService(TaskFactory<FileUploadTask> taskFactory, FileTaskErrorMessageHandler errorMessageHandler)
    {
        this.taskFactory = taskFactory;
        this.errorHandler = errorMessageHandler;
    }

    /**
     * Upload a file
     *
     * @param fileTransmissionContext The filepath, fileKey and UI part where the error message will pop up (if is required).
     * @param uiContext needed to display error dialogs.
     */
    @Nullable
    public String upload(@NotNull FileTransmissionContext fileTransmissionContext, UIContext uiContext)
    {
        return uploadSingle(fileTransmissionContext, uiContext, ASYNC_FLAG);
    }

    /**
     * Upload files for a list (synchronously)
     *
     * @param fileTransmissionContexts File context (path, key, ...) and UI context of the file upload
     * @param uiContext                needed to display error dialogs.
     */
    @NotNull
    public List<String> upload(@NotNull Iterable<FileTransmissionContext> fileTransmissionContexts, UIContext uiContext)
    {
        return uploadAll(fileTransmissionContexts, uiContext);
    }

    /**
     * Upload a file (synchronously)
     *
     * @param fileTransmissionContext File path, fileKey and UI part where the error message will pop up (if it is required).
     * @param uiContext                needed to display error dialogs.
     */
    @Nullable
    public String uploadSynchronously(@NotNull FileTransmissionContext fileTransmissionContext, UIContext uiContext)
    {
        return uploadSingle(fileTransmissionContext, uiContext, SYNC_FLAG);
    }

    private String uploadSingle(FileTransmissionContext fileTransmissionContext, UIContext uiContext, boolean asyncFlag)
    {
        // A count of 0 keeps the key free of a suffix.
        Optional<FileTaskErrorMessage> fileTaskErrorMessage = performUpload(fileTransmissionContext, 0, uiContext, asyncFlag);
        if (fileTaskErrorMessage.isPresent())
        {
            errorHandler.showErrorMessage(uiContext, fileTaskErrorMessage.get());
            return null;
        }
        // performUpload replaced the context's key, so the new key is returned.
        return fileTransmissionContext.getFileKey();
    }

    @NotNull
    private List<String> uploadAll(Iterable<FileTransmissionContext> fileTransmissionContexts, UIContext uiContext)
    {
        List<String> tempKeys = new ArrayList<>();
        Collection<String> deniedExtensions = new HashSet<>();
        Collection<FileTaskErrorMessage> errorMessages = new ArrayList<>();
        // Files are uploaded one after another, each with the UI-lock flag set.
        fileTransmissionContexts.forEach(fileTransmissionContext -> {
            String fileExtension = com.calnolio.lisa.util.filehandling.FileUtil.getFileNameExtension(fileTransmissionContext.getFileName());
            // Once one file of an extension is refused with UPLOAD_NOT_ALLOWED, later files with
            // that extension are skipped without an attempt or a message.
            if (!deniedExtensions.contains(fileExtension))
            {
                // This local consumer hides the errorHandler field inside the lambda; the field is
                // used again after the loop.
                Consumer<FileTaskErrorMessage> errorHandler = errorMessage -> {
                    errorMessages.add(errorMessage);
                    if (errorMessage.getFileTaskResult() == FileTaskResult.UPLOAD_NOT_ALLOWED)
                    {
                        deniedExtensions.add(fileExtension);
                    }
                };
                // Suffixes count successes only: if the first file succeeds with _1 and the second
                // fails with _2, the third is tried with _2 again.
                performUpload(fileTransmissionContext, tempKeys.size() + 1, uiContext, true).ifPresentOrElse(errorHandler,
                        () -> tempKeys.add(fileTransmissionContext.getFileKey()));
            }
        });
        if (errorMessages.isEmpty())
        {
            return tempKeys;
        }
        // Messages are summarized only when two or more extensions were refused; otherwise each
        // message is shown as it is.
        if (deniedExtensions.size() < 2)
        {
            errorHandler.showErrorMessagesAtOnce(uiContext, errorMessages);
            return tempKeys;
        }

        Collection<FileTaskErrorMessage> summarizedMessages = errorHandler.summarizeUploadDeniedMessages(errorMessages, deniedExtensions);
        errorHandler.showErrorMessagesAtOnce(uiContext, summarizedMessages);
        return tempKeys;
    }

    @NotNull
    private Optional<FileTaskErrorMessage> performUpload(@NotNull FileTransmissionContext fileTransmissionContext, int count, UIContext uiContext,
            boolean asyncFlag)
    {
        // The context's key is overwritten, so any key the caller put there is lost.
        fileTransmissionContext.setFileKey(generateFileKey(count));
        FileUploadTask fileUploadTask = taskFactory.createTask(fileTransmissionContext, StatusListenerFactory.getSupplierByUIContext(uiContext));
        fileUploadTask.run(asyncFlag);
        FileTaskResult fileTaskResult = fileUploadTask.getExecutionResult();
        // A null result means the task never delivered one. It is reported with an
        // IllegalStateException and a stack trace in the dialog.
        if (fileTaskResult != null)
        {
            // The handler decides from the result and the exception; callers treat an empty
            // Optional as success.
            return errorHandler.getErrorMessageBy(fileTaskResult, fileUploadTask.getExecutionException(), UIText.DE("Fehler beim Datei-Laden"),
                    fileTransmissionContext.getFile());
        }
        else
        {
            FileTaskErrorMessage errorMessage = new FileTaskErrorMessage(UIText.DE("Fehler beim Datei-Laden"),
                    new IllegalStateException("upload result was not delivered correctly"), FileTaskResult.EMPTY);
            errorMessage.setStackTraceForDialog(true);
            return Optional.of(errorMessage);
        }
    }

    private String generateFileKey(int count)
    {
        // Keys made within the same millisecond differ only by the count suffix: upload_<millis>
        // for 0, upload_<millis>_2 for 2.
        String fileKey = FILE_KEY_PREFIX + System.currentTimeMillis();
        if (count > 0)
        {
            fileKey = fileKey + "_" + count;
        }
        return fileKey;
    }

}
