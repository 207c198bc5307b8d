package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.LogEntryDataModel;

/**
 * This data model generator provides the log entries.
 *
 */
@Generator(945)
public interface LogEntryDMG extends DataModelGenerator<LogEntryDataModel> {
  
}
