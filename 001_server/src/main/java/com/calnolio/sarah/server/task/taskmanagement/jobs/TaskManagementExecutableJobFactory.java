/*
 * Maps each job element class to the constructor of the job that runs it, so a configured element
 * becomes a runnable AbstractExecutableJob. createJobFromClassName merges optional extra
 * parameters into the element's execution parameters. It then looks up the creator by the
 * element's exact runtime class and names the job after the element's toString text.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.common.dom.taskmanagement.elements.DummyJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ImdbOptimizationJobElement;
import com.calnolio.common.dom.taskmanagement.elements.LNInternalJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RestartJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendEMailJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMessageJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMyTasksJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendReminderJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ShutdownJobElement;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * factory for the jobs
 */
public final class TaskManagementExecutableJobFactory {

    private TaskManagementExecutableJobFactory() {
    }

    /**
     * Filled once in the static initializer and only read afterwards. Each value is a constructor
     * reference matching JobCreator's parameters, name and former results.
     */
    private final static Map<Class<? extends AbstractJobElement>, JobCreator> jobCreators = new ConcurrentHashMap<>();

    static {
        jobCreators.put(BackupJobElement.class, BackupJob::new);
        jobCreators.put(RestartJobElement.class, ServerRestartJob::new);
        jobCreators.put(ShutdownJobElement.class, ShutdownJob::new);
        jobCreators.put(RDBMSExportJobElement.class, RdbmsExportJob::new);
        jobCreators.put(ExecuteObjectsJobElement.class, ExecuteObjectsJob::new);
        jobCreators.put(LNInternalJobElement.class, InternalTaskJob::new);
        jobCreators.put(SendMyTasksJobElement.class, SendDueTasksEMailJob::new);
        jobCreators.put(SendReminderJobElement.class, SendReminderEMailJob::new);
        jobCreators.put(SendEMailJobElement.class, SendMailJob::new);
        jobCreators.put(SendMessageJobElement.class, SendMessageJob::new);
        jobCreators.put(DummyJobElement.class, DummyJob::new);
        jobCreators.put(DelayedExecutionJobElement.class, DelayedExecutionJob::new);
        jobCreators.put(ImdbOptimizationJobElement.class, OptimizeDatabasesJob::new);
    }


    /**
     * create job for chain from provided execution elements and optional parent job result
     */
    public static AbstractExecutableJob<?> createJobFromClassName(AbstractJobElement jobObject, @Nullable List<JobResult> formerJobResults,
                                                                  @Nullable Map<String, Object> additionalParams) {

        final Map<String, Object> executionParams = jobObject.getExecutionParameters();

        if (additionalParams != null) {
            // The additional parameters are written into the map obtained from the element, so a
            // key present in both takes the additional value. For example, "useAllDatabases"=false
            // there replaces an element's true.
            executionParams.putAll(additionalParams);
        }

        // The lookup uses getClass(), so only exactly registered classes match; an unregistered
        // subclass of a registered element class finds no creator.
        final JobCreator jobCreator = jobCreators.get(jobObject.getClass());

        if (jobCreator != null) {
            return jobCreator.create(executionParams, Text.valueOf(jobObject.toString()), formerJobResults);
        } else {
            // An element without an entry fails here instead of yielding null, so callers get
            // either a job or an exception.
            throw new UnsupportedOperationException("snh: no mapping for " + jobObject.getClass());
        }
    }


    /**
     * Its single method has the same shape as the three-argument job constructors, which lets
     * constructor references act as creators. It returns the raw job type.
     */
    private interface JobCreator {
        AbstractExecutableJob create(Map<String, Object> executionParams, @NotNull Data jobName, @Nullable List<JobResult> formerJobResults);
    }
}
