package com.calnolio.sarah.shared.communication.framework.datamodel;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.datamodel.DataModel;

import org.jetbrains.annotations.NotNull;

/**
 * This is the interface that will, if implemented generically, mark a class as a
 * updater.lisa.communication.datamodel updating class.
 * <p>
 * The data model updates and transfers from one side to another. Your index decides how the request
 * will be handled. If the first index (0) is set, your request will be handled local on the device.
 * If it is another index, this will be forwarded to the servers.
 * </p>
 *
 *
 */
public interface DataModelGenerator<T extends DataModel> {

    /**
     * You can implement this method if this model can updateDataModel() by itself. This needs a
     * pattern for the data model as you can define what part of your dataModel will change with
     * this updateDataModel(). Please make sure that, if you change your data model based, you
     * include the refreshData() stuff within the read() method. You can differentiate using a
     * request number as situation given.
     *
     * @return the newly generated dataModel part.
     */
    @ExecuteReading
    @MethodKey(1106)
    T executeReadingDataModel(@NotNull DataModelGeneratorParameter generatorParameter)
            throws ServerAccessException;
}
