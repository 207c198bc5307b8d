/*
 * Downloads a server file named by a file key into a local file, in three ways: to a location
 * picked in a save dialog, to a new temp file, or to a temp file that is then opened through the
 * platform shell. Every path ends in downloadWithRetries, which runs a fresh FileDownloadTask from
 * the task factory for each attempt until the error handler stops repeating or 100 attempts are
 * made. The save paths report outcomes in dialogs and return an empty Optional on failure.
 * downloadFromServer rethrows the last IOException. downloadAndStartFile works on the thread pool
 * and deletes its temp file, and releases any server lock it took, when it fails.
 */
package com.calnolio.sarah.client.communication.file;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.filehandling.TempDirManager;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.file.util.FileTaskErrorMessageHandler;
import com.calnolio.sarah.client.communication.file.util.FileTaskHandledException;
import com.calnolio.sarah.client.communication.file.util.FileTaskResult;
import com.calnolio.sarah.client.communication.file.util.StatusListenerFactory;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileNode2Servlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ln.base_concurrency.ThreadPool;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_log.Logger;
import ln.base_util.exception.NotSupportedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileDownloadService
{
    /**
     * Makes one new download task per attempt, since a SwingWorker can be executed only once.
     */
    private final TaskFactory<FileDownloadTask> taskFactory;
    /**
     * Turns each attempt's result into the decision whether to try again.
     */
    private final FileTaskErrorMessageHandler errorHandler;

    public FileDownloadService()
    {
        this(FileDownloadTask::new, new FileTaskErrorMessageHandler());
    }

    /**
     * Lets code in this package supply its own task factory and error handler.
     */
    FileDownloadService(TaskFactory<FileDownloadTask> taskFactory, FileTaskErrorMessageHandler errorMessageHandler)
    {
        this.taskFactory = taskFactory;
        errorHandler = errorMessageHandler;
    }

    /**
     * The suggested file name comes from the server's file info for the key, and the save dialog
     * gets no type filter.
     */
    public Optional<File> downloadAndSaveFile(UIContext uiContext, String fileKey)
    {
        return saveDownloadedFile(uiContext, fileKey, null, null);
    }

    public Optional<File> downloadAndSaveFile(UIContext uiContext, @NotNull IdentifiableView identifiableView, String fileKey)
            throws ServerAccessException
    {
        // The download key is read from the servlet for the view's object ID. The given fileKey
        // goes on as targetFileName, the save dialog's single type filter, and the suggested name
        // is the view's name.
        return saveDownloadedFile(uiContext, ServletAccess.get(FileNode2Servlet.class).readFileDownloadKey(identifiableView.getObjectID()),
                fileKey, identifiableView);
    }

    public Optional<File> downloadAndSaveFile(UIContext uiContext, IdentifiableView identifiableView)
            throws ServerAccessException
    {
        // With no target name, the filter becomes the extension of the view's name.
        return saveDownloadedFile(uiContext, ServletAccess.get(FileNode2Servlet.class).readFileDownloadKey(identifiableView.getObjectID()),
                null, identifiableView);
    }

    public Optional<File> downloadAndSaveFile(UIContext uiContext, String fileKey, @NotNull String fileName)
    {
        // fileName is used as the save dialog's type filter, while the suggested name comes from
        // the server.
        return saveDownloadedFile(uiContext, fileKey, fileName, null);
    }

    public File downloadAndSaveToTempFile(UIContext uiContext, String fileKey, long objectID, boolean readOnly, boolean deleteOnExitTempDir)
            throws IOException
    {
        // Only the file name is taken from the server info, to name the temp file.
        FileInfo fileInfo = getAccessBridge().getVirtualSocket().readDownloadFileInfo(fileKey);
        DownloadTempFile downloadTempFile = new DownloadTempFile(fileInfo.getFileName(), objectID, readOnly, false);
        downloadTempFile.create();
        // The download runs with resume off. deleteOnExitTempDir reaches the task's run as its
        // UI-lock flag, so true makes this thread wait in a secondary event loop while a worker
        // downloads.
        downloadFromServer(uiContext, fileKey, downloadTempFile.getFile(), false, deleteOnExitTempDir);
        return downloadTempFile.getFile();
    }

    /**
     * Returns at once: download and start run on the thread pool, and failures are shown in a
     * dialog, not thrown. A server lock is taken only for writable files whose name or alternative
     * name is of a type an external program can lock; a file whose lock fails is not opened.
     */
    public void downloadAndStartFile(UIContext uiContext, String fileKey, String fileName, long objectID, boolean readOnly, boolean deleteOnExitTempDir,
            String alternativeFileName)
    {
        Runnable r = () -> {
            boolean lockExists = false;
            // Both names are checked because either may carry the extension that marks a lockable
            // type.
            if (!readOnly && (TempDirManager.isFileTypeLockableByExternalProgram(alternativeFileName) ||
                    TempDirManager.isFileTypeLockableByExternalProgram(fileName)))
            {
                // createLock has already shown its error, so returning here leaves no temp file
                // and no lock behind.
                if (!FileLockingSupport.createLock(uiContext, objectID))
                {
                    return;
                }
                // Remembered so that cleanup releases only a lock this run created.
                lockExists = true;
            }

            // alternativeFileName takes fileName's extension: 'Report' with 'a.docx' gives
            // 'Report.docx', and 'Report.docx' stays as it is.
            String fileNameWithEnding = FileUtil.withExtensionOf(alternativeFileName, fileName);
            DownloadTempFile downloadTempFile = new DownloadTempFile(fileNameWithEnding, objectID, readOnly, deleteOnExitTempDir);
            downloadTempFile.create();
            // Stays true until the file has been started; only then are the temp file and the lock
            // kept for the opened file.
            boolean cleanup = true;
            try
            {
                // Held from download through start, and released in finally whatever happens in
                // between.
                downloadTempFile.getDownloadAndExecuteLock().lock();
                // Resume is off here; readOnly only affects the file attribute set below.
                downloadFromServerSynchronously(uiContext, fileKey, downloadTempFile.getFile(), false);
                // store the lastModificationDate after the download (=file creation was finished)
                downloadTempFile.updateLastModificationDate();
                // The attribute is set after the modification date is stored. A failure to set it
                // is only logged, and the file is still started.
                if (readOnly)
                {
                    if (!downloadTempFile.getFile().setReadOnly())
                    {
                        Logger.warning(Text.valueOf("Could not change temporary file to readOnly => " + downloadTempFile.getFile().getName()));
                    }
                }
                runFile(downloadTempFile);

                cleanup = false;
            } catch (FileTaskHandledException ignored)
            {
            } catch (IOException | FileExecutionException e)
            {
                // Download failures arrive as FileTaskHandledException, a subtype of IOException
                // that is caught silently above. Other IOExceptions and start failures from
                // runFile get this error pane.
                LNOptionPane.showErrorMessage(uiContext.getUiContainer(), Text.NIL, LNException.getMessageDataFrom(e));
            } finally
            {
                downloadTempFile.getDownloadAndExecuteLock().unlock();
            }

            // Runs after the download-and-execute lock has been released.
            if (cleanup)
            {
                cleanupTempFile(downloadTempFile, uiContext, objectID, lockExists);
            }
        };
        // schedule hands the work to the pool, and this method returns at once.
        ThreadPool.getInstance().schedule(r);
    }

    public void downloadFromServerSynchronously(UIContext uiContext, String fileKey, File tempFile, boolean readOnly)
            throws IOException
    {
        // Passing false as the UI-lock flag makes the task run on the calling thread, which blocks
        // until the download ends.
        downloadFromServer(uiContext, fileKey, tempFile, readOnly, false);
    }

    /**
     * readOnly is forwarded to the task's setResume. An IOException of the last attempt after
     * the retries is rethrown here.
     */
    public void downloadFromServer(@Nullable UIContext uiContext, String fileKey, File tempFile, boolean readOnly, boolean deleteOnExitTempDir)
            throws IOException
    {
        // An empty Optional means the last attempt ended without an IOException.
        Optional<IOException> ioExceptionIfExists = downloadWithRetries(uiContext, fileKey, tempFile, readOnly, deleteOnExitTempDir);
        if (ioExceptionIfExists.isPresent())
        {
            throw ioExceptionIfExists.get();
        }
    }

    /**
     * Starts the file in a SwingWorker and waits on get until it is done, so the caller blocks. A
     * start failure is logged as fatal, while interruption or a worker failure becomes an
     * IllegalStateException.
     */
    void openInBackground(DownloadTempFile downloadTempFile)
    {
        SwingWorker<Void, Void> swingWorker = new SwingWorker<>()
        {
            @Override
            protected Void doInBackground()
            {
                try
                {
                    runFile(downloadTempFile);
                } catch (FileExecutionException e)
                {
                    Logger.fatal(e);
                }
                return null;
            }
        };
        swingWorker.execute();
        try
        {
            swingWorker.get();
        } catch (InterruptedException | ExecutionException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void runFile(DownloadTempFile downloadTempFile)
            throws FileExecutionException
    {
        try
        {
            // NotSupportedException from the shell call is rewrapped so callers handle a single
            // exception type.
            PlatformUtil.getInstance().execViaShell(new File(downloadTempFile.getPath()));
        } catch (NotSupportedException e)
        {
            throw new FileExecutionException(e);
        }
    }

    /**
     * A null tempFile yields an IOException, and no task is started.
     *
     * @return the IOException of the last attempt, if it failed with one.
     */
    private Optional<IOException> downloadWithRetries(@Nullable UIContext uiContext, String fileKey, File tempFile, boolean readOnly,
            boolean deleteOnExitTempDir)
    {
        FileTaskResult fileTaskResult = FileTaskResult.EMPTY;
        Exception exception = null;
        if (tempFile == null)
        {
            IOException invalidTemporaryFileException = new IOException("snh: temporary file for download is not given");
            Logger.warning(Text.valueOf(invalidTemporaryFileException.getMessage()), invalidTemporaryFileException);
            return Optional.of(invalidTemporaryFileException);
        }

        // One context serves all attempts, so each retry writes to the same tempFile under the
        // same key.
        FileTransmissionContext fileTransmissionContext = new FileTransmissionContext(tempFile.toPath(), fileKey, FileTransmissionType.Download,
                FileContextType.Undefined);
        boolean repeatFileTask = true;
        // Caps the number of attempts, so a handler that keeps asking to repeat cannot loop
        // forever.
        int maxCalls = 100;
        int count = 0;
        while (repeatFileTask && count < maxCalls)
        {
            // A new status listener supplier is taken for each attempt.
            FileDownloadTask fileDownloadTask = taskFactory.createTask(fileTransmissionContext,
                    StatusListenerFactory.getSupplierByUIContext(uiContext)).setResume(readOnly);
            // true runs the task on a worker thread while this thread waits in a secondary event
            // loop; false runs it on this thread.
            fileDownloadTask.run(deleteOnExitTempDir);
            fileTaskResult = fileDownloadTask.getExecutionResult();
            exception = fileDownloadTask.getExecutionException();
            // Only the last attempt's result and exception survive the loop.
            repeatFileTask = errorHandler.repeatFileTask(fileTaskResult, uiContext, fileTransmissionContext.getFile());
            count++;
        }

        Optional<IOException> ioExceptionIfExists = Optional.empty();
        // An IOException is wrapped in FileTaskHandledException; any other exception, or none,
        // gives an empty Optional.
        if (exception instanceof IOException)
        {
            ioExceptionIfExists = Optional.of(new FileTaskHandledException(exception));

        }
        return ioExceptionIfExists;
    }

    private Optional<File> saveDownloadedFile(UIContext uiContext, String fileKey, @Nullable String targetFileName,
            @Nullable IdentifiableView identifiableView)
    {
        String fileName = identifiableView == null ? getAccessBridge().getVirtualSocket().readDownloadFileInfo(fileKey).getFileName() :
                identifiableView.getName();
        // For a view without a target name, the filter is the extension of its name, so
        // 'plan.v2.pdf' gives 'pdf'. A name with no dot leaves no filter.
        if (identifiableView != null && targetFileName == null)
        {
            int index = fileName.lastIndexOf(".");
            if (index != -1)
            {
                targetFileName = fileName.substring(index + 1);
            }
        }

        // A single filter is preselected at index 0; with no filter, an empty array and -1 are
        // passed.
        File tempFile = LisaFileSupport
                .displaySaveFileChooser(fileName, targetFileName == null ? new String[0] : new String[] { targetFileName },
                        targetFileName == null ? -1 : 0, UIText.DE("Datei speichern"), uiContext.getUiContainer().getXWindow());
        // A null from the chooser returns empty without any download.
        if (tempFile == null)
        {
            return Optional.empty();
        }

        File f;
        try
        {
            // The chosen file itself is the download target, and the download blocks this thread.
            downloadFromServerSynchronously(uiContext, fileKey, tempFile, false);
            Text finalFileName = Text.safeValueOf(tempFile.getName());
            // Queued on the event dispatch thread, so the message is shown there and this method
            // returns without waiting for it.
            SwingUtilities.invokeLater(() -> LNOptionPane.showInformationMessage(uiContext.getUiContainer(),
                    UIText.DE("Datei speichern"),
                    UIText.textDE("Die Datei '%1' wurde erfolgreich gespeichert!").param("%1", finalFileName).build()));
            f = tempFile;
        } catch (IOException e)
        {
            // Every IOException, including those wrapped after the retries, gets this dialog with
            // the throwable attached.
            LNExceptionDialogCreator.newDialog(uiContext).withTitle(UIText.DE("Fehler beim Speichern"))
                    .withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e).show();
            return Optional.empty();
        }
        return Optional.of(f);
    }

    private void cleanupTempFile(TempFile tempFile, UIContext uiContext, long objectID, boolean lockExists)
    {
        // Makes cleanup idempotent: a temp file that is already cleaned is not deleted again, and
        // its lock is not released a second time.
        if (tempFile.isAlreadyCleaned())
        {
            return;
        }

        tempFile.delete();
        if (lockExists)
        {
            FileLockingSupport.deleteLock(uiContext, objectID);
        }
    }

    private static SarahAccessBridge getAccessBridge()
    {
        // Fetched inside AccessController.doPrivileged, so permission checks stop at this class's
        // protection domain rather than reaching its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
