/*
 * Immutable pair of a job's runtime class and the value it produced; the package-private create
 * takes the class from the job instance, so each subclass records its own class.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.sarah.server.task.taskmanagement.jobs.AbstractExecutableJob;

public class JobResult {
    static JobResult create(AbstractExecutableJob job, Object result) {
        return new JobResult(job.getClass(), result);
    }

    private final Class jobClass;
    private final Object result;

    private JobResult(Class jobClass, Object result) {
        this.jobClass = jobClass;
        this.result = result;
    }

    public Class getJobClass() {
        return jobClass;
    }

    public Object getResult() {
        return result;
    }
}
