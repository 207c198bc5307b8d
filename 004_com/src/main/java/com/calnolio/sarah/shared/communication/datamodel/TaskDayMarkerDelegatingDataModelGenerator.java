package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/**
 * {@link DataModelGenerator} for a delegating data model with task day markers.
 *
 */
@Generator(954)
public interface TaskDayMarkerDelegatingDataModelGenerator extends DataModelGenerator {
}
