package com.calnolio.sarah.client.autoexecute;

import com.calnolio.lisa.util.ImportException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.sarah.shared.autoexecute.AutoExecutableResult;
import com.calnolio.sarah.shared.autoexecute.AutoExecutionClassContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.io.IOException;
import java.util.Optional;

/**
 * <p>Common interface for executables that should run in an auto-execute context.</p>
 * 
 * @param <T> Class for capturing the results of the auto-execution.
 */
public interface AutoExecutable<T extends AutoExecutableResult>
{
    /**
     * Execute the automatic task for this class.
     * @return the result of the auto-executable.
     * @throws UserAbortedException
     * @throws IOException
     * @throws ServerAccessException
     */
    public Optional<T> executeAutoTaskAndGetResult() throws UserAbortedException, IOException, ServerAccessException;

    /**
     * Validates the run-result of an auto-executable.
     * @param result The result of the auto-executable.
     * @param context The context performing the auto-execution, containing problem-collecting logic.
     * @throws ServerAccessException
     * @throws ImportException
     */
    default public void validateResult(T result, AutoExecutionClassContext context) throws ServerAccessException, ImportException {};

    /**
     * Runs the task between callbacks: onStarted always first, onInterrupted only when execution
     * throws (the exception is then rethrown), onFinished only for a present result. An empty
     * result triggers neither onInterrupted nor onFinished.
     */
    default void run(AutoExecutionClassContext context, AutoTaskRunnable onStarted,
            AutoTaskConsumer<Exception> onInterrupted, AutoTaskConsumer<AutoExecutableResult> onFinished)
            throws Exception
    {
        onStarted.run();
        Optional<T> result;
        try
        {
            result = this.executeAutoTaskAndGetResult();
        }
        catch (Exception e)
        {
            onInterrupted.accept(e);
            throw e;
        }
        
        if (result.isPresent())
        {
            // Validation runs before onFinished, so an exception from validateResult skips
            // onFinished and is never passed to onInterrupted.
            validateResult(result.get(), context);
            onFinished.accept(result.get());
        }
    }

}
