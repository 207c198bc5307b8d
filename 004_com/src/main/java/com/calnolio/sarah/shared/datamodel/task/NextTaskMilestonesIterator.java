package com.calnolio.sarah.shared.datamodel.task;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Yields one batch of milestones: either all past-due ones, or those due on the same day as the
 * first one returned. In state 0 a created start milestone comes first. In state 1 a created end
 * milestone follows once the set has no unfinished milestone left. Nothing follows a milestone of
 * type 2.
 */
public class NextTaskMilestonesIterator implements Iterator<TaskMilestoneContainer>
{
	private Iterator<TaskMilestoneContainer> containerIterator;
	private TaskState taskState;	
	@NotNull
	private DateInterval interval;
	private TaskMilestoneContainer lastReturned = null;
	private TaskMilestoneContainer pending = null;
	private boolean pastDueOnly;
	
	/**
	 * Elements come in the set's sort order. The past-due mode is fixed here against today's date
	 * and never rechecked.
	 */
	public NextTaskMilestonesIterator(SortedSet<TaskMilestoneContainer> milestoneContainers, TaskState taskState,
		@NotNull DateInterval interval)
	{
		containerIterator = milestoneContainers.iterator();
		this.taskState = taskState;
		this.interval = interval;
		
		// Show only past due milestones in following situations:
		pastDueOnly = startsBeforeToday() ||
					  hasOverdueOpenMilestone(milestoneContainers) ||
					  endsBeforeToday();
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasNext()
	{
		// The found milestone stays in pending, so repeated hasNext calls don't advance the set
		// iterator.
		TaskMilestoneContainer tmc = findNextMilestone();
		
		// No further milestone found --> no next() possible
		if (tmc == null)
			return false;
		
		// The first milestone not due before today ends the batch.
		if (pastDueOnly)
			return tmc.getDueDay().isBefore(Date.today());
		
		// Only milestones due on the same day as the last returned one follow
		if (lastReturned == null || tmc.getDueDay().equals(lastReturned.getDueDay()))
			return true;
		else
			return false;
	}

	@Override
	public TaskMilestoneContainer next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		
		// Returns the milestone cached by hasNext. Clearing pending lets the following call move
		// on.
		lastReturned = findNextMilestone();
		pending = null;
		
		return lastReturned;
	}

	private TaskMilestoneContainer findNextMilestone()
	{
		// milestone already determined but not returned yet
		if (pending != null)
			return pending;
		
		// nothing follows a milestone of type 2
		if (lastReturned != null && lastReturned.getType() == TaskMilestoneContainer.TYPE_END_TASK)
			return pending = null;
		
		// start milestone of the task comes first in state 0
		if (lastReturned == null && taskState.byteValue() == TaskState.STATE_OPENED)
		{			
			// The interval bounds must be Date instances; anything else throws ClassCastException.
			pending = TaskMilestoneContainer.createStartTaskContainer((Date) interval.getStart());
			return pending;
		}
		
		// next unfinished milestone of the set
		while(containerIterator.hasNext())
		{
			// Finished milestones are consumed from the set iterator and skipped.
			pending = containerIterator.next();
			if (pending.isFinished())
				pending = null;
			else break;
		}
		
		// unfinished milestone found
		if (pending != null)
			return pending;
		
		// set exhausted --> end milestone of the task in state 1
		if (pending == null && taskState.byteValue() == TaskState.STATE_IN_PROCESS)
		{
			if (lastReturned == null || lastReturned.getType() != TaskMilestoneContainer.TYPE_END_TASK)
				return pending = TaskMilestoneContainer.createEndTaskContainer((Date) interval.getEnd());
		}
		
		return pending;
	}
	
	/**
	 * Checks whether the task starts in the past.
	 * 
	 * @return true if the task is in state 0
	 * 		   and its start day is in the past
	 */
	private boolean startsBeforeToday()
	{
		return taskState.byteValue() == TaskState.STATE_OPENED && ((Date) interval.getStart()).isBefore(Date.today());
	}
	
	/**
	 * Checks if the task ends in the past.
	 * 
	 * @return true if the task is not in state 2
	 *         and its end day is in the past.
	 */
	private boolean endsBeforeToday()
	{
		return taskState.byteValue() != TaskState.STATE_FINISHED && ((Date) interval.getEnd()).isBefore(Date.today());
	}
	
	/**
	 * Checks if the task has any open
	 * milestones in the past.
	 * 
	 * @param containers the TaskMilestoneContainers to check for
	 * past due not closed milestones
	 * @return true if any past due open
	 * milestones are present in containers
	 */
	private boolean hasOverdueOpenMilestone(Set<TaskMilestoneContainer> containers)
	{
		Date today = Date.today();
		for (TaskMilestoneContainer container : containers)
		{
			if (!container.isFinished() && container.getDueDay().isBefore(today))
				return true;
		}
		return false;
	}
}
