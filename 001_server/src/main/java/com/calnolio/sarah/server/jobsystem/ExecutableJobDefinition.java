package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;

/** Job Definition which contains
 * the description,
 * the unique job definition id,
 * the {@link com.calnolio.common.dom.taskmanagement.JobExecutionConfig},
 * the {@link JobCallable} job-function to be executed,
 * the execution group,
 * the activation flag and the shutdown behaviour.
 *
 * Used for job-based functions.
 */
public class ExecutableJobDefinition<T> {

	private final TextBlock description;			//description text for better identifying the ExecutableJobDefinition
	private final UUID jobDefinitionId;							//unique identifier for this job definition
	/**
	 * Planning data that produces the next execution times.
	 */
	private final JobExecutionConfig executionConfig;
	/**
	 * Template only; jobs run copies made by createCallableCopy.
	 */
	private final JobCallable<T> callable;		//job to be scheduled
	private final JobExecutionGroup executionGroup;
	/**
	 * Stored and exposed; this class does not act on it.
	 */
	private final boolean activated;
	private final JobShutdownBehaviour shutdownBehaviour;

	/** Constructor. */
	public ExecutableJobDefinition(TextBlock description, UUID jobDefinitionId, 
										JobExecutionConfig executionConfig, 
										JobExecutionGroup executionGroup, 
										JobCallable<T> callable,
										boolean activated,
										JobShutdownBehaviour shutdownBehaviour) {
		super();
		this.description = description;
		this.jobDefinitionId = jobDefinitionId;
		this.executionConfig = executionConfig;
		this.callable = callable;
		this.executionGroup = executionGroup;
		this.activated = activated;
		this.shutdownBehaviour = shutdownBehaviour;
	}

	
	//-----------------------------------------------------------------------------------------------------
	// getter method for Job Definition (here ExecutableJobDefinition)
	//-----------------------------------------------------------------------------------------------------
	
	@NotNull
	public TextBlock getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		// The description is displayed through its Data form.
		return DisplayDataFormatContextManager.toDisplayString((Data) description);
	}
	
	public UUID getJobDefinitionId() {
		return jobDefinitionId;
	}
	
	/**
	 * Passes the bounds and floor through to the execution config unchanged.
	 */
	public List<DateTime> calculateNextExecutionDateTimes(DateTime minimumDateTime, DateTime maximumDateTime, DateTime floorOfExecutionTime) {
		return executionConfig.calculateNextExecutionDateTimes(minimumDateTime, maximumDateTime, floorOfExecutionTime);
	}
	
	public JobExecutionGroup getExecutionGroup() {
		return executionGroup;
	}

	/** Planning data for the job */
	public JobExecutionConfig getExecutionConfig() {
		return executionConfig;
	}
	
	/** Creates a copy of the job callable template enclosed in the job definition to be executed
	 */
	JobCallable<T> createCallableCopy() {
		// Each job needs its own copy because a JobCallable holds a settable planned time. With
		// one shared template, moving one job's time would move every job's time.
		return callable.createCopy();
	}
	
	public boolean isActivated(){
		return activated;
	}
	
	public JobShutdownBehaviour getShutdownBehaviour(){
		return shutdownBehaviour;
	}
}
