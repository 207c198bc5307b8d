/*
 * Holder that an update fills with its resulting event.
 */
package com.calnolio.sarah.shared.datamodel;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class DataModelUpdateResult {

    private DataModelEvent dataModelEvent;

    public void setDataModelEvent(DataModelEvent dataModelEvent) {
        this.dataModelEvent = dataModelEvent;
    }

    public DataModelEvent getDataModelEvent() {
        // Reading before any event was set logs a fatal entry with a stack trace, but null is
        // still returned.
        if (dataModelEvent == null) {
            Logger.fatal((Data) Text.valueOf("should not happen"), new Exception());
        }
        return dataModelEvent;
    }
}
