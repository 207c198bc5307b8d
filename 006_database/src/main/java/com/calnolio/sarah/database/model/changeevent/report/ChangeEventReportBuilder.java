/*
 * Produces a change-event report for a report node. doGenerate asks the current ChangeEventManager
 * for a table report creator built from the stored search configuration, lifts its length limit,
 * and wraps the created table in a ChangeEventReportResultContainer.
 */
package com.calnolio.sarah.database.model.changeevent.report;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.changeevent.database.model.ChangeEventSearchConfigSimpleTableReportCreator;
import com.calnolio.sarah.database.model.changeevent.SarahChangeEventComparator;
import com.calnolio.sarah.database.report.AbstractModelAccessReportBuilder;
import com.calnolio.sarah.shared.container.report.ChangeEventReportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

public final class ChangeEventReportBuilder extends AbstractModelAccessReportBuilder
{
	private final ChangeEventSearchConfigSimpleTableReportCreator.ChangeEventSearchConfig searchConfig;
	
	
	public ChangeEventReportBuilder(long reportNodeOID, ChangeEventSearchConfigSimpleTableReportCreator.ChangeEventSearchConfig searchConfig)
	{
		super(reportNodeOID);
		// Kept as given and only read when doGenerate runs.
		this.searchConfig = searchConfig;
	}

	@Override
	protected ReportResultContainer doGenerate(ReportAdditionalParams params)
	{
		ChangeEventManager manager = ChangeEventManager.current();

		ChangeEventSearchConfigSimpleTableReportCreator tableReportCreator = manager.createSearchConfigSimpleTableReportCreator(searchConfig);
		
		//activate unlimited numbers of entries
		tableReportCreator.setLimitReportLength(false); 
		
		// Passing SarahChangeEventComparator to create makes the table columns follow its fixed
		// key order.
		return new ChangeEventReportResultContainer(tableReportCreator.create(new SarahChangeEventComparator()));
	}
}
