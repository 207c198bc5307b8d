package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;

/** Template for a callable for a <code>FutureTask</code>; encloses the implementation
 * of {@link java.util.concurrent.Callable#call()} with corresponding getters.
 *
 * Used for job-based functions.
 */
public abstract class JobCallable<T> implements Callable<T> {

	/**
	 * Not final, so the planned time can be moved after creation. For this reason each job runs
	 * its own copy.
	 */
	private DateTime plannedExecutionTime;

	/**
	 * Must not be null, because ExecutableJob compares planned times when ordering jobs.
	 */
	protected JobCallable(@NotNull DateTime plannedExecutionTime) {
		this.plannedExecutionTime = plannedExecutionTime;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// access methods for callable template
	//-----------------------------------------------------------------------------------------------------

	void setPlannedExecutionTime(@NotNull DateTime newTime) {
		// Visible only to the job system package. This also changes the sort position of any job
		// built on this instance.
		this.plannedExecutionTime = newTime;
	}
	
	/**
	 * Primary sort key for ExecutableJob.
	 */
	@NotNull
	protected DateTime getPlannedExecutionTime() {
		return this.plannedExecutionTime;
	}

	
	/**
	 * @return A copy of this callable job object that is independent from the original instance
	 */
	protected abstract JobCallable<T> createCopy();
	
	/**
	 * Finds an element in the children of {@code JobCallable} with the given predicate.
	 *
	 * Returns the first element that matches the predicate,
	 * or Optional.empty() if no such element is found.
	 *
	 * @param elementTest The predicate method that determines if the child element is the one to search
	 * @return An Optional of the child element found for the predicate or an empty one if the element was not found
	 */

	protected abstract Optional<AbstractDOMNode> findElementInChildren(Predicate<AbstractDOMNode> elementTest);
}
