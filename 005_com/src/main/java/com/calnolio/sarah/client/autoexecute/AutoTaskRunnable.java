package com.calnolio.sarah.client.autoexecute;

/**
 * <p>Extension of the "Runnable" to enable the run command to throw an exception.</p>
 * 
 * <p>This is a functional interface whose functional method is
 * {@link #run()}, but is a copy of "Runnable".
 * 
 * @see java.lang.Runnable
 */
@FunctionalInterface
public interface AutoTaskRunnable
{

    /**
     * Runs the task.
     * @throws Exception 
     */
    void run() throws Exception;

}
