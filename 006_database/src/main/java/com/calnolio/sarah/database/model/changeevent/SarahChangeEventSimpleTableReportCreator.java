package com.calnolio.sarah.database.model.changeevent;

import com.calnolio.changeevent.database.model.AbstractChangeEventSimpleTableReportCreator;
import com.calnolio.changeevent.database.model.ChangeEvent;

import java.util.Iterator;

import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A table of change events that were read beforehand, e.g. from the change event database of a
 * model. At most the given number of them is shown.
 */
public final class SarahChangeEventSimpleTableReportCreator extends AbstractChangeEventSimpleTableReportCreator
{
	private final Iterator<?> changeEvents;

	private SarahChangeEventSimpleTableReportCreator(
			boolean createTimeColumn,
			boolean createUserColumn,
			boolean createCategoryColumn,
			boolean createObjectIDColumn,
			boolean createObjectNameColumn,
			boolean createContextColumn,
			boolean createActionColumn,
			boolean createParameterColumn,
			Iterator<?> changeEvents)
	{
		super(createTimeColumn, createUserColumn, createCategoryColumn, createObjectIDColumn, createObjectNameColumn, createContextColumn, createActionColumn, createParameterColumn);

		this.changeEvents = changeEvents;
	}

	/**
	 * The columns of the operation protocol: all but the object ID.
	 */
	public static SarahChangeEventSimpleTableReportCreator createWithNormalProtocolColumns(Iterator<?> changeEvents)
	{
		return new SarahChangeEventSimpleTableReportCreator(true, true, true, false, true, true, true, true, changeEvents);
	}

	@Override
	@NotNull
	protected IteratorUtil.ClosableIterator<ChangeEvent> getChangeEvents(int maxNumberOfChangeEventIDsToLoad)
	{
		return new IteratorUtil.ClosableIterator<ChangeEvent>()
		{
			private int count = 0;

			@Override
			public boolean hasNext()
			{
				return count < maxNumberOfChangeEventIDsToLoad && changeEvents.hasNext();
			}

			@Override
			public ChangeEvent next()
			{
				count++;
				return (ChangeEvent) changeEvents.next();
			}

			@Override
			public void close()
			{
				// the events were read before; their source is closed by whoever opened it
			}
		};
	}
}
