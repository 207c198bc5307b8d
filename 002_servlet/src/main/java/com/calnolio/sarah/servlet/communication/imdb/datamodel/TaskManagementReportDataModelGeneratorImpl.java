/*
 * Serves a report of the configured task management jobs with each job's last execution result,
 * and streams changes from the job system as update operations. A job observer is registered in
 * the constructor and removed in destroy. Automatically triggered job runs add a per-job update,
 * while a change to the job definitions resends the complete report list. Both paths use the
 * SEND_IMMEDIATELY callback. The full model is built by the same container builder, plus the
 * server's time zone.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.ExecutableJobDefinition;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserver;
import com.calnolio.sarah.server.jobsystem.JobSystemObserverAdapter;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportContainer;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModel;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModelUpdate;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportUpdateOperation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskManagementReportDataModelGeneratorImpl extends AbstractDataModelGenerator<TaskManagementReportDataModel>
        implements TaskManagementReportDataModelGenerator
{

    private final JobSystemObserver jobObserver = new JobSystemObserverAdapter()
    {
        @Override
        public void jobExecutionStateChanged(ExecutableJob job)
        {
            // Runs started manually produce no report update; every other trigger does.
            if (job.getTrigger() != JobExecutionTrigger.MANUALLY)
            {
                // Carries only the job ID, definition ID and execution result rather than
                // rebuilding the whole list.
                addUpdateOperation(
                        new TaskManagementReportUpdateOperation(job.getJobID(), job.getJobDefinitionID(), job.getExecutionResult()),
                        NonBlockingEventCallback.SEND_IMMEDIATELY);
            }
        }

        @Override
        public void jobDefinitionsChanged()
        {
            // A definition change resends all containers, built afresh from the configuration.
            addUpdateOperation(new TaskManagementReportUpdateOperation(buildReportContainers()), NonBlockingEventCallback.SEND_IMMEDIATELY);
        }
    };

    public TaskManagementReportDataModelGeneratorImpl()
    {
        JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(jobObserver);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // The observer is removed after the inherited teardown.
        JobSystemControl.getInstance().getJobObserverSupport().deregisterJobObserver(jobObserver);
    }

    @Override
    public DatabaseAccessType getDBAccessTypeOf(int modelId)
    {
        // Reports no database access; the data comes from the task management configuration.
        return DatabaseAccessType.NONE;
    }

    @Override
    protected AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter parameter)
    {
        return new TaskManagementReportDataModelUpdate(parameter);
    }

    @Override
    protected TaskManagementReportDataModel generateDataModel()
    {
        // Calendar.getInstance().getTimeZone() gives the JVM default time zone, which is sent
        // along with the report.
        return new TaskManagementReportDataModel(buildReportContainers(), Calendar.getInstance().getTimeZone());
    }

    private List<TaskManagementReportContainer> buildReportContainers()
    {
        List<TaskManagementReportContainer> reportContainers = new ArrayList<>();
        for (ExecutableJobDefinition jobDefinition : TaskManagementConfig.getInstance().getJobExecutionDefinitions())
        {
            // Builds one container per job definition, in configuration order; the last result is
            // null for a definition that has none recorded.
            reportContainers.add(new TaskManagementReportContainer(jobDefinition.getJobDefinitionId(), jobDefinition.getDescription(),
                    jobDefinition.getExecutionConfig(),
                    TaskManagementConfig.getInstance().getLastExecutionResultOrNull(jobDefinition.getJobDefinitionId()),
                    jobDefinition.isActivated()));
        }
        return reportContainers;
    }
}
