/*
 * Collapses a batch of collected task management report events into one event by keeping only the
 * latest, since each carries a whole freshly built report.
 */
package com.calnolio.sarah.shared.taskmanagement;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import java.util.List;

/**
 * Data model update which uses the last of the collected {@link TaskManagementReportDataModelEvent}s.
 */
public class TaskManagementReportDataModelUpdate extends AbstractDataModelUpdate {

	public TaskManagementReportDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
		super(dataModelGeneratorParameter);
	}

	@Override
	protected DataModelEvent getSingleDataModelEvent(List events) {
		// The update operation always emits a TOTAL_REFRESH event with the complete report, so
		// earlier events are superseded. An empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return (TaskManagementReportDataModelEvent) events.get(events.size() - 1);
	}

}
