package com.calnolio.sarah.shared.taskmanagement;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import java.util.List;

import ln.base_data.other.UUID;

/**
 * Updates the task management report considering the new {@link JobExecutionResult} or a new list of containers.
 */
public class TaskManagementReportUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {
	
	/* the id of the execution result */
	private UUID executionId;
	
	/* the id of the job definition */
	private UUID jobDefinitionId;
	
	/* the execution result */
	private JobExecutionResult executionResult;
	
	/* list of all containers */
	private List<TaskManagementReportContainer> containers;
	
	/**
	 * Result mode: a non-null executionId selects updateContainer in update.
	 */
	public TaskManagementReportUpdateOperation(UUID executionId, UUID jobDefinitionId, JobExecutionResult executionResult) {
		this.executionId = executionId;
		this.jobDefinitionId = jobDefinitionId;
		this.executionResult = executionResult;
	}
	
	/**
	 * Replace mode: the execution fields stay null, so update falls through to updateAll.
	 */
	public TaskManagementReportUpdateOperation(List<TaskManagementReportContainer> containers) {
		this.containers = containers;
	}

	@Override
	public DataModelEvent update(DataModel dataModel) {
		
		//cast dataModel
		final TaskManagementReportDataModel model = (TaskManagementReportDataModel)dataModel;
		
		// executionId is checked first. If both executionId and containers are null, update
		// throws.
		if(executionId != null) {
			model.updateContainer(executionId, jobDefinitionId, executionResult);
		}
		
		else if(containers != null) {
			model.updateAll(containers);
		}
		
		else {
			throw new IllegalArgumentException("no report container or report container map to update");
		}
		
		// Each successful update rebuilds the whole report rather than a delta.
		return new TaskManagementReportDataModelEvent(dataModel.getDataModelGeneratorParameter(), DataModelEvent.TOTAL_REFRESH, model.createTaskManagementReport());
	}
}
