/*
 * Tests FileDownloadService with its own FileDownloadTask factory. The first test starts a second
 * download from inside the error handler of the first. Both target files in a folder that does not
 * exist, and the test checks that the first download's root cause still names its own file. The
 * second test starts the client config and access bridge without a login and counts the tasks the
 * factory creates. It waits until the thread pool completes a task or 20 seconds pass, then
 * expects that no download task was made. That test moves user.home into the temp folder and
 * restores it, and disposes the application, in finally.
 */
package com.calnolio.sarah.client.communication.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.file.util.FileTaskErrorMessageHandler;
import com.calnolio.sarah.client.communication.file.util.FileTaskResult;
import com.calnolio.sarah.client.config.SarahModelClientConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ln.application.Application;
import ln.base_concurrency.ThreadPool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Downloads of {@link FileDownloadService} with the service's own tasks, into files that cannot be written.
 */
class FileDownloadServiceTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards.
     */
    @TempDir
    Path tempDir;

    /** A download that fails while an earlier one asks whether to try again: the earlier one reports its own error. */
    @Test
    void eachDownloadReportsItsOwnError() {
        // The folder "missing" is never created, so writing either file fails with an IOException.
        File first = tempDir.resolve("missing").resolve("first.txt").toFile();
        File second = tempDir.resolve("missing").resolve("second.txt").toFile();
        // A one-element array lets the anonymous handler reach the service although the service is
        // assigned only after the handler is built.
        FileDownloadService[] service = new FileDownloadService[1];
        service[0] = new FileDownloadService(FileDownloadTask::new, new FileTaskErrorMessageHandler() {
            @Override
            public boolean repeatFileTask(FileTaskResult fileTaskResult, UIContext uiContext, Path file) {
                // Only the first file's error starts the nested download. When the nested
                // download's own error reaches this handler with second.txt, it just returns, so
                // the nesting stops after one level.
                if (file.equals(first.toPath())) {
                    assertThrows(IOException.class, () -> service[0].downloadFromServer(null, "key2", second, false, false));
                }
                // Answers false for every file, so neither download is repeated.
                return false;
            }
        });

        IOException error = assertThrows(IOException.class, () -> service[0].downloadFromServer(null, "key1", first, false, false));
        // Walks to the innermost cause. With key1 it must name first.txt; naming second.txt would
        // mean the nested failure had replaced the outer one.
        Throwable cause = error;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage().contains("first.txt"), cause.getMessage());
    }

    /** An office file to be edited whose lock the server does not grant is not downloaded nor opened. */
    @Test
    void fileWhoseLockFailsIsNotOpened() throws Exception {
        // Kept so that finally can put the real home back after the application has written under
        // the temp folder.
        String oldUserHome = System.getProperty("user.home");
        System.setProperty("user.home", tempDir.toString());
        DefaultSarahConnectionController connectionController = new DefaultSarahConnectionController();
        // Only these two components run and no login happens, so the lock request for the file
        // cannot succeed.
        Application.runWith(SarahModelClientConfig.createApplicationComponentBuilder(ProgramEnvironment.get()),
                SarahAccessBridge.createApplicationComponentBuilder(connectionController));
        try {
            AtomicInteger downloads = new AtomicInteger();
            // The factory counts each task it creates before handing it back, so zero creations
            // means nothing was downloaded.
            FileDownloadService service = new FileDownloadService((context, supplier) -> {
                downloads.incrementAndGet();
                return new FileDownloadTask(context, supplier);
            }, new FileTaskErrorMessageHandler());
            // Snapshot of the pool's completed task count; the loop below ends once any later task
            // completes.
            long done = ThreadPool.getInstance().getCompletedTaskCount();
            // not logged in: the lock request fails
            service.downloadAndStartFile(null, "key", "Plan.docx", 7, false, false, "Plan.docx");
            // Deadline of 20 seconds, measured with nanoTime so that clock changes do not affect
            // it.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            // Polls every 20 ms. If no pool task completes, the loop waits the full 20 seconds and
            // the assertion still runs.
            while (ThreadPool.getInstance().getCompletedTaskCount() == done && System.nanoTime() < end) {
                Thread.sleep(20);
            }
            assertEquals(0, downloads.get());
        } finally {
            // The application is disposed before user.home is restored.
            Application.dispose();
            System.setProperty("user.home", oldUserHome);
        }
    }
}
