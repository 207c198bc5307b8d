/*
 * Contract for a serializable update bound to one model through its generator parameter. update
 * applies the change and writes the event into result only when result is not null.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.EventCallbackValidatable;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public interface DataModelUpdate extends Serializable, EventCallbackValidatable {

    void update(DataModel dataModel, @Nullable DataModelUpdateResult result);

    DataModelGeneratorParameter getDataModelKey();
}
