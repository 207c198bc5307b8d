/*
 * Thread subclass that only passes a task and a name to Thread.
 */
package com.calnolio.sarah.server.jobsystem;

public class JobExecutorThread extends Thread
{

    public JobExecutorThread(Runnable r, String name)
    {
        super(r, name);
    }
}
