/*
 * Base for file transfers that run as a SwingWorker. A subclass does the work in doInBackground
 * and returns a result, and may record a failure through withException. run(boolean) executes the
 * worker and stores what get returns, so callers should read getExecutionResult and
 * getExecutionException only after run has returned. With isLockUI true the work runs on a worker
 * thread while the caller waits in a secondary event loop that done exits; with false it runs on
 * the calling thread.
 */
package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;

/**
 * Basic abstract class for file tasks
 * 
 */
public abstract class FileTask<T, V> extends SwingWorker<T, V>
{
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes, computed as a long.
     */
    static final long MAX_FILE_SIZE = 1024L * 1024L * 1024L;
    final FileTransmissionContext transmissionContext;
    /**
     * Present only after run(true); done exits it once the worker has finished.
     */
    private Optional<SecondaryLoop> secondaryLoop = Optional.empty();
    private T result;
    /**
     * The exception of this task's failure; kept with the task, since its result is a constant
     * that all tasks share.
     */
    private Exception exception;
    private Supplier<StatusListener> statusListenerSupplier;


    public FileTask(@NotNull File file, @NotNull String fileKey, @NotNull Supplier<StatusListener> statusListenerSupplier)
    {
        transmissionContext = new FileTransmissionContext(file.toPath(), fileKey, FileTransmissionType.Undefined, FileContextType.Undefined);
        this.statusListenerSupplier = statusListenerSupplier;
    }

    public FileTask(@NotNull FileTransmissionContext transmissionContext, @NotNull Supplier<StatusListener> statusListenerSupplier)
    {
        this.transmissionContext = transmissionContext;
        this.statusListenerSupplier = statusListenerSupplier;
    }

    protected Path getFile()
    {
        return transmissionContext.getFile();
    }

    @Override
    protected void done()
    {
        secondaryLoop.ifPresent(SecondaryLoop::exit);
    }

    public void run(boolean isLockUI)
    {
        if (isLockUI)
        {
            secondaryLoop = Optional.of(Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop());
            secondaryLoop.ifPresent(loop -> {
                try
                {
                    execute();
                    // Blocks here until done exits the loop; on the event dispatch thread, events
                    // keep being dispatched meanwhile.
                    loop.enter();
                    // The worker is finished by now, so get returns without waiting.
                    result = get();
                } catch (InterruptedException | ExecutionException e)
                {
                    // Interruption, or a failure thrown from doInBackground, becomes an unchecked
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            });
        }
        else
        {
            // SwingWorker.run calls doInBackground on this thread and then completes the future.
            run();
            try
            {
                result = get();
            } catch (InterruptedException | ExecutionException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    public T getExecutionResult()
    {
        return result;
    }

    /**
     * Keeps the exception with this task and returns the given result.
     */
    protected T withException(T result, Exception exception)
    {
        this.exception = exception;
        return result;
    }

    /**
     * The exception of the failure that gave the result; null if there was none.
     */
    public Exception getExecutionException()
    {
        return exception;
    }

    protected static SarahAccessBridge getSarahAccessBridge()
    {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    protected StatusListener getStatusListener()
    {
        return statusListenerSupplier.get();
    }

}
