package com.calnolio.sarah.server.jobsystem;

import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.List;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * getJobDefinition accepts a null id. Callers must handle a null result from it and from
 * getLastExecutionResultOrNull.
 */
public interface ExecutableJobDefinitionProducer {
	
	/** @return a list of all current job definitions
	 */
	List<ExecutableJobDefinition<JobExecutionState>> getJobExecutionDefinitions();

	/** @return the job definition for the given id, or null if no job was found
	 */
	@Nullable
	ExecutableJobDefinition<JobExecutionState> getJobDefinition(@Nullable UUID executableJobId);
	
	/** @return Last execution result for a given job, or null
	 */
	JobExecutionResult getLastExecutionResultOrNull(UUID jobId);
}
