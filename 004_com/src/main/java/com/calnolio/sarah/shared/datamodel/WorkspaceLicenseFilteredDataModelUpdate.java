/*
 * Packages a change of the logged-in user count as an update operation. createUpdateOperation
 * captures the value, and applying the operation to a WorkspaceLicenseFilteredDataModel stores it
 * and reports one tree event tagged for that model's generator.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;

public class WorkspaceLicenseFilteredDataModelUpdate extends AbstractDataModelUpdate {

    public WorkspaceLicenseFilteredDataModelUpdate(DataModelGeneratorParameter parameter) {
        super(parameter);
    }

    public static UpdateOperation createUpdateOperation(int usersLoggedIn) {
        return new UsersLoggedInOperation(usersLoggedIn);
    }

    @Override
    protected DataModelEvent getSingleDataModelEvent(List<DataModelEvent> dataModelEvents) {
        // Takes the first event and ignores the rest; an empty list throws
        // IndexOutOfBoundsException.
        return dataModelEvents.get(0);
    }

    private static class UsersLoggedInOperation implements UpdateOperation {

        private int usersLoggedIn;

        private UsersLoggedInOperation(int usersLoggedIn) {
            this.usersLoggedIn = usersLoggedIn;
        }

        /**
         * Casts the model to WorkspaceLicenseFilteredDataModel, so any other model type throws
         * ClassCastException, and sets the count before the event is built.
         */
        @Override
        public DataModelEvent update(DataModel model) {
            (( WorkspaceLicenseFilteredDataModel) model).setUsersLoggedIn(usersLoggedIn);
            return new TreeDataModelEvent(new DataModelGeneratorParameter(WorkspaceLicenseFilteredDataModelGenerator.class),
                    (byte) 13, null, 0, null);
        }
    }

}
