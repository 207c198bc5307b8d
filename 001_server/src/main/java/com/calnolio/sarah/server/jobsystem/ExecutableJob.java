package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;

/** <code>FutureTask</code> used for job-based functions. <br><br>
* 
* The callable ({@link JobCallable}) for the <code>FutureTask</code> itself is a copy produced by the
* <code>ExecutableJobDefinition</code> instance which is linked to the Job.
*/
public class ExecutableJob extends FutureTask<JobExecutionState> implements Comparable<ExecutableJob> {
	/** ID of this job */
	private final UUID jobId;
	
	/** ID of this job definition to be executed (template for the job) */
	private final UUID jobDefinitionId;
	
	/** Sequence number to handle consecutive call of jobs with equal planned execution time */
	private final Long sequenceNumber;

	/**
	 * Description used by toString and getDisplayText.
	 */
	private final Data data;

	/** Callable to be executed */
	private final JobCallable<JobExecutionState> callable;
	private final JobExecutionTrigger executionTrigger;

	/** Result of an execution process */
	private JobExecutionResult executionResult;
	/**
	 * Permit attached on activation; it is null until then.
	 */
	private Semaphore semaphore;

	/** Creates a new instance of ExecutableJob with an auto-generated <code>jobId</code>.
	 * 
	 * @param description					UI element which describes this job
	 * @param callable						Callable to be executed
	 * @param sequenceNumber Sequence number to handle consecutive call of jobs with equal planned execution time
	 */
	ExecutableJob(@NotNull Data description,
				  JobCallable<JobExecutionState> callable,
				  JobExecutionTrigger executionTrigger,
				  UUID jobDefinitionId, 
				  long sequenceNumber) {
		// Every job gets a fresh jobId, while all jobs of one definition share jobDefinitionId.
		this(description, callable, executionTrigger, DataUtils.createUUID(), jobDefinitionId, sequenceNumber);
	}

	/** Creates a new instance of ExecutableJob.
	 * 
	 * @param description Short text to identify this job
	 * @param callable Callable to be executed
	 * @param sequenceNumber Sequence number to handle consecutive call of jobs with equal planned execution time
	 */
	ExecutableJob(@NotNull Data description,
				  JobCallable<JobExecutionState> callable,
				  JobExecutionTrigger executionTrigger,
				  UUID jobId, UUID jobDefinitionId, 
				  long sequenceNumber) {
		// The FutureTask runs the same callable that supplies the planned time for ordering.
		super(callable);
		this.data = description;
		this.jobDefinitionId = jobDefinitionId;
		this.callable = callable;
		this.executionTrigger = executionTrigger;
		this.sequenceNumber = sequenceNumber;
		this.jobId = jobId;
		this.executionResult = new JobExecutionResult();
		// The planned start is taken once here. A later setPlannedExecutionTime on the callable
		// does not change this result.
		executionResult.setPlannedStartTime(callable.getPlannedExecutionTime());
	}


	//-----------------------------------------------------------------------------------------------------
	// Getters
	//-----------------------------------------------------------------------------------------------------
	
	public UUID getJobID() {
		return jobId;
	}

	public UUID getJobDefinitionID() {
		return jobDefinitionId;
	}

	public JobExecutionResult getExecutionResult() {
		return executionResult;
	}

	public JobExecutionTrigger getTrigger() {
		return this.executionTrigger;
	}

	@Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString(data);
	}
	
	//-----------------------------------------------------------------------------------------------------
	// equals / hashCode / compareTo
	//-----------------------------------------------------------------------------------------------------

	@Override
	public int compareTo(ExecutableJob wrappedJob) {
		// Orders by planned time, then by sequence number, so jobs planned for the same time run
		// in sequence order. This ordering uses other fields than equals, which compares only the
		// definition id.
		final int timeCompare = this.callable.getPlannedExecutionTime().compareTo(wrappedJob.callable.getPlannedExecutionTime()); 
		if (timeCompare != 0) {
			return timeCompare;
		} else{
			//decide via sequence number
			return sequenceNumber.compareTo(wrappedJob.sequenceNumber);
		}
	}

	/** Checks for equality of two Jobs by the jobDefinitionId field only
	 */
	@Override
	public boolean equals(Object obj) {
		// Different runs of one definition count as equal. ActivatedJobQueue depends on this to
		// spot an overlapping run.
		if(this == obj) return true;			
		if(!(obj instanceof ExecutableJob)) return false;
		
		ExecutableJob other = (ExecutableJob) obj;
		if(jobDefinitionId != null ? !jobDefinitionId.equals(other.jobDefinitionId) : other.jobDefinitionId != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only the definition id, matching equals.
		return jobDefinitionId != null ? jobDefinitionId.hashCode() : 0;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Job definition linked getter methods
	//-----------------------------------------------------------------------------------------------------
	
	@NotNull
	DateTime getPlannedExecutionTime() {
		return callable.getPlannedExecutionTime();
	}
	
	/**
	 * Null until the job has been activated.
	 */
	Semaphore getSemaphore() {
		return semaphore;
	}
	
	void setSemaphore(Semaphore semaphore) {
		this.semaphore = semaphore;
	}
	
	/**
	 * The summary keeps only the definition id and planned time, not the jobId.
	 */
	JobPersistence.SavedJob createSummary() {
		return new JobPersistence.SavedJob(jobDefinitionId, getPlannedExecutionTime());
	}
	
	@NotNull
	UITextBlock getDisplayText() {
		// Renders as description, then the definition id in parentheses, then the planned time.
		return UITextBlock.textGlobal("%1 (%2), %3").
				param("%1", data).
				param("%2", jobDefinitionId).
				param("%3", getPlannedExecutionTime()).
				build();
	}
}
