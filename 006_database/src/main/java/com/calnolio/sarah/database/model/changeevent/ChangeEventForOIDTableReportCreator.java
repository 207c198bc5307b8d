/*
 * Builds a change-event table report limited to the events of one object. The static factory
 * enables every column and fixes the object ID, and the superclass calls getChangeEvents to fetch
 * the rows it turns into the table.
 */
package com.calnolio.sarah.database.model.changeevent;

import com.calnolio.changeevent.database.model.AbstractChangeEventSimpleTableReportCreator;
import com.calnolio.changeevent.database.model.ChangeEvent;
import com.calnolio.changeevent.database.model.ChangeEventManager;

import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

public final class ChangeEventForOIDTableReportCreator extends AbstractChangeEventSimpleTableReportCreator
{
	/**
	 * ID of the object whose change events are reported; it is fixed at construction and read on
	 * every call of getChangeEvents.
	 */
	private final long objectOID;
	
	
	
	private ChangeEventForOIDTableReportCreator(
			boolean createTimeColumn,
			boolean createUserColumn,
			boolean createCategoryColumn,
			boolean createObjectIDColumn,
			boolean createObjectNameColumn,
			boolean createContextColumn,
			boolean createActionColumn,
			boolean createParameterColumn,
			long objectOID)
	{
		super(createTimeColumn, createUserColumn, createCategoryColumn, createObjectIDColumn, createObjectNameColumn, createContextColumn, createActionColumn, createParameterColumn);
		
		this.objectOID = objectOID;
	}
	
	
	
	/**
	 * Passes all eight column flags as true; because the constructor is private, this factory is
	 * the only way to obtain an instance.
	 */
	public static ChangeEventForOIDTableReportCreator createWithAllColumns(long objectOID)
	{
		return new ChangeEventForOIDTableReportCreator(true, true, true, true, true, true, true, true, objectOID );
	}
	
	@Override
	@NotNull
	protected IteratorUtil.ClosableIterator<ChangeEvent> getChangeEvents(int maxNumberOfChangeEventIDsToLoad)
	{
		// Delegates to the current ChangeEventManager with the stored object ID and the caller's
		// cap on loaded event IDs.
		return ChangeEventManager.current().getChangeEvents(objectOID, maxNumberOfChangeEventIDsToLoad);
	}
}
