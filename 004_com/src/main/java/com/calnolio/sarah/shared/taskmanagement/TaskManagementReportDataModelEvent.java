package com.calnolio.sarah.shared.taskmanagement;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Event which carries the generated task management report
 */
public class TaskManagementReportDataModelEvent extends DataModelEvent {
	
	/**
	 * @param dataModelGeneratorParameter
	 * @param eventType
	 * @param report
	 */
	public TaskManagementReportDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, byte eventType, SimpleTableReport report) {
		// The report travels as the event payload. The update operation always passes event type
		// 0.
		super(dataModelGeneratorParameter, eventType, report);
	}
}
