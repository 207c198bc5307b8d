package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.task.taskmanagement.JobMailHandler;
import com.calnolio.sarah.server.task.taskmanagement.JobProgressLogger;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * abstract parent of all executable jobs.
 */
public abstract class AbstractExecutableJob<V> implements Callable<V> {

    /** the parameter object context for this job */
    private final Map<String, Object> executionParams;

    /** the name of the job */
    private final Data jobName;

    /** optional, the results of former jobs, stored unmodifiable */
    @Nullable
    private final List<JobResult> formerJobResults;


    /**
     * The parameter map is stored as given, not copied, so later changes by the caller are visible
     * to the job.
     */
    public AbstractExecutableJob(Map<String, Object> executionParams, @NotNull Data jobName,
                                 @Nullable List<JobResult> formerJobResults) {
        this.executionParams = executionParams;
        this.jobName = jobName;
        // A null list stays null, so getFormerJobResults returns null rather than an empty list;
        // otherwise the job gets a read-only view that still reflects changes to the caller's
        // list.
        this.formerJobResults = formerJobResults == null ? null : Collections.unmodifiableList(formerJobResults);
    }

    @NotNull
    public Data getJobName() {
        return jobName;
    }

    /**
     * Returns the display string of the job name.
     */
    @Override
    public String toString() {
        // The job name is shown in its display format, so logs and UI show the formatted name.
        return DisplayDataFormatContextManager.toDisplayString(jobName);
    }


    //
    // logger
    //

    public void setLogger(ProcessLogger logger) {
        // Only getLogger calls made after this see the new logger; until then each job has its own
        // progress logger created at construction.
        this.logger = logger;
    }

    /**
     * the logger of the job, initially a newly created job progress logger; may be replaced via {@link #setLogger}.
     */
    private ProcessLogger logger = JobProgressLogger.createLogger();


    public ProcessLogger getLogger() {
        return logger;
    }


    /**
     * optional - mail handler
     */
    @Nullable
    private JobMailHandler mailHandler;

    /**
     * Null unless setMailHandler was called.
     */
    @Nullable
    public JobMailHandler getMailHandler() {
        return mailHandler;
    }

    public void setMailHandler(JobMailHandler mailHandler) {
        this.mailHandler = mailHandler;
    }



    //
    // abstract methods
    //

    /**
     * Every job has to define a behaviour for its exit.
     *
     * @return the exit state, which occurs, when job ends
     */
    public abstract JobShutdownBehaviour getExitState();




    //
    // default functions
    //

    /**
     * gets execution parameters
     */
    protected Map<String, Object> getExecutionParams() {
        // Returns the same mutable map passed to the constructor.
        return executionParams;
    }

    /**
     * gets results of former jobs
     */
    @Nullable
    protected List<JobResult> getFormerJobResults() {
        return this.formerJobResults;
    }
}
