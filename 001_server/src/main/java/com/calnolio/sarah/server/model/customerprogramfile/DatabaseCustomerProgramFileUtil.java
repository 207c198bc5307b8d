/*
 * Replaces a model's list of customer program files and announces the change. The old list is
 * read, the new one is saved, and the server file manager is notified. Finally, a system change
 * event is created from the differences and attributed to the current session's user.
 */
package com.calnolio.sarah.server.model.customerprogramfile;

import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.communication.framework.internal.CustomerProgramServerFileManager;
import com.calnolio.sarah.server.config.persistent.customerprogram.DatabaseCustomerProgramFileConfigController;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;

import java.io.IOException;
import java.util.List;

import ln.imdb.string.ModelKey;

public class DatabaseCustomerProgramFileUtil {

    public static void updateCustomerProgramFiles(ModelKey modelKey, List<DatabaseCustomerProgramFileContainer> newFiles) throws IOException {
        // The old list must be read before saving, because it is the baseline for the difference
        // event.
        List<DatabaseCustomerProgramFileContainer> oldCPFiles = DatabaseCustomerProgramFileConfigHandler.loadFromConfig(modelKey);
        DatabaseCustomerProgramFileConfigHandler.saveCustomerProgramFiles(modelKey, newFiles);
        CustomerProgramServerFileManager.getInstance().notifyServerCustomerProgramFileUpdate(modelKey);
        // Requires a current session that has a user.
        long objectID = SessionManager.currentSession().getSessionUser().getObjectID();
        SystemChangeEvent.create(new DatabaseCustomerProgramFileConfigController(newFiles, modelKey, objectID).getDifferencesComparedTo(oldCPFiles));
    }

}
