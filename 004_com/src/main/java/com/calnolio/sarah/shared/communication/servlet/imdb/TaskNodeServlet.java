/*
 * Declares remote operations on task nodes addressed by OID. A task node can be created under a
 * parent or updated from a TaskNodeUpdateContainer. Markers can be set and deleted within a date
 * interval, and one container can change the maturity date of several children. Writes are tagged
 * as create, update, delete or writing execution.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;

import java.util.List;

import ln.base_data.time.interval.DateInterval;

import org.jetbrains.annotations.NotNull;

@Servlet(1587)
public interface TaskNodeServlet extends PackagedResponseServlet {

	@Update
	@MethodKey(1586)
	void updateTaskNode(long oid, @NotNull TaskNodeUpdateContainer updateContainer) throws ServerAccessException;
	
	@Delete
	@MethodKey(1709)
	void deleteMarker(long oid, @NotNull DateInterval interval) throws ServerAccessException;
	
	/**
	 * interval and marker are separate non-null DateIntervals, and the two booleans let the caller
	 * flag the start or end date as not defined. markerStatus is a raw byte, and comment has no
	 * nullability annotation.
	 */
	@ExecuteWriting
	@MethodKey(1710)
	void executeWritingSetMarker(long oid, @NotNull DateInterval interval, @NotNull DateInterval marker, byte markerStatus, boolean startDateNotDefined, boolean endDateNotDefined, String comment) throws ServerAccessException;

	/**
	 * A single update container is passed for the whole list of child OIDs, so the same values go
	 * with every child.
	 */
	@ExecuteWriting
	@MethodKey(1713)
	void executeWritingChangeMaturityDate(@NotNull List<Long> children, @NotNull TaskNodeUpdateContainer updateContainer) throws ServerAccessException;

	/***
	 * create a new task node
	 * @param parentID model OID
	 * @param updateContainer info related to task node
	 */
	@Create
	@MethodKey(1760)
	void createTaskNode(long parentID, @NotNull TaskNodeUpdateContainer updateContainer) throws ServerAccessException;
}
