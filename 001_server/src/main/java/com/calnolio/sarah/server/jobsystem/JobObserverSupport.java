/*
 * Keeps job-system observers in registration order and broadcasts execution-state and definition
 * changes to them. Once stop is called, no further events are delivered.
 */
package com.calnolio.sarah.server.jobsystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class JobObserverSupport
{
    private final Set<JobSystemObserver> observers = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Read and written only while holding the observers set's monitor.
     */
    private boolean running = true;

    public void registerJobObserver(JobSystemObserver observer)
    {
        observers.add(observer);
    }

    public void deregisterJobObserver(JobSystemObserver observer)
    {
        observers.remove(observer);
    }

    public void stop()
    {
        synchronized (observers)
        {
            running = false;
        }
    }

    public void fireJobExecutionStateChanged(ExecutableJob job)
    {
        notifyObservers(observer -> observer.jobExecutionStateChanged(job));
    }

    public void fireJobDefinitionChanged()
    {
        notifyObservers(JobSystemObserver::jobDefinitionsChanged);
    }

    private void notifyObservers(Consumer<JobSystemObserver> sink)
    {
        List<JobSystemObserver> observersCopy;
        synchronized (observers)
        {
            if (!running)
            {
                return;
            }
            // Snapshot taken under the monitor so callbacks run without holding it and may
            // register or deregister observers.
            observersCopy = new ArrayList<>(observers);
        }
        observersCopy.forEach(observer ->
        {
            // Skips an observer deregistered after the snapshot was taken.
            if (observers.contains(observer))
            {
                sink.accept(observer);
            }
        });
    }
}
