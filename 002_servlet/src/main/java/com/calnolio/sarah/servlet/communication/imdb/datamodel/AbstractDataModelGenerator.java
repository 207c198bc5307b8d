package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataModelGenerator<T extends DataModel> extends AbstractIMDBGenerator<T> {

    /**
     * Also serves as the lock for every read and write of the current update.
     */
    private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();

    protected DataModelGeneratorParameter dataModelGeneratorParameter;

    AbstractDataModelGenerator() {}

    /**
     * Generate a data model containing data, update information can be added to the provided data model generator
     *
     * @param dataModelGeneratorParameter provides information on the context in which to build the data model
     * @return the excerpt of the model
     * @throws ServerAccessException
     */
    @Override
    public T executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter) throws ServerAccessException {
        // createDataModelUpdate reads this field. Until the first call here it is null.
        this.dataModelGeneratorParameter = dataModelGeneratorParameter;
        return generateDataModel();
    }

    protected abstract T generateDataModel();

    /**
     * @return the {@link DataModelUpdate}s with all update operations that have been added to this generator
     */
    @Override
    public final DataModelUpdate[] getDataModelUpdates() {
        synchronized (updateHelper) {
            return updateHelper.getDataModelUpdates();
        }
    }

    protected void addUpdateOperation(AbstractDataModelUpdate.UpdateOperation updateOperation,
            @Nullable EventCallback eventCallback) {
        AbstractDataModelUpdate currentUpdate;

        synchronized (updateHelper) {
            currentUpdate = (AbstractDataModelUpdate) updateHelper.getCurrentUpdate();
            // The first operation creates the update, and later operations are added to it. The
            // callback is registered only when the update is created, so a callback passed with a
            // later operation is notified but not added.
            if (currentUpdate == null) {
                currentUpdate = createDataModelUpdate(dataModelGeneratorParameter);

                if (eventCallback != null) {
                    eventCallback.add(currentUpdate);
                }

                updateHelper.setCurrentUpdate(currentUpdate);
            }

            currentUpdate.addOperation(updateOperation);
        }

        // Notification happens outside the lock, so callback code never runs while holding
        // updateHelper.
        if (eventCallback != null) {
            eventCallback.updateCompleted(currentUpdate);
        }
    }

    protected abstract AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter);

}
