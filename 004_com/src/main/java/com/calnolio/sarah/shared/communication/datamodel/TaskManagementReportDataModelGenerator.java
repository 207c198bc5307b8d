/*
 * Declares a data model generator that produces a TaskManagementReportDataModel, tagged with
 * generator id 948; it adds no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModel;

@Generator (948)
public interface TaskManagementReportDataModelGenerator extends DataModelGenerator<TaskManagementReportDataModel> {

}
