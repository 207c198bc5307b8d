package com.calnolio.sarah.server.communication.framework.datamodel;

import com.calnolio.sarah.server.communication.framework.internal.Access;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;

public interface ImdbAccessDataModelGenerator<T extends DataModel> extends DataModelGenerator<T>, Access {

    /**
     * Returns the pending data model updates of this generator.
     *
     * @return some data model updates, or <code>null</code> if there are none.
     */
    DataModelUpdate[] getDataModelUpdates();

    /**
     * {@inheritDoc}
     * This implementation always returns the {@link DatabaseAccessType#READ READ} access type.
     * Subclasses need to override to enable write access.
     *
     * @see Access#getDBAccessTypeOf(int)
     */
    @Override
    default DatabaseAccessType getDBAccessTypeOf(int methodKey) {
        // With READ the manager runs requests in a read transaction, with no auto-abort and no
        // lock owner. Methods that modify data must return WRITE.
        return DatabaseAccessType.READ;
    }

    /**
     * Destroys the {@link DataModelGenerator} and all its references.
     * When <code>true</code> is returned, {@link #destroy()} of the {@link DataModelGenerator} will be called
     * by {@link DataModelGeneratorManager}
     *
     * @return success of the DataModel destroy.
     */
    default boolean destroyDataModel(DataModelGeneratorParameter parameters) {
        // Returning true makes DataModelGeneratorManager destroy this generator and drop it from
        // its map. Return false to keep it registered.
        return true;
    }
}
