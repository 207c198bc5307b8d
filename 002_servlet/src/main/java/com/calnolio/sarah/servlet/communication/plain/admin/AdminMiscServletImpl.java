/*
 * Returns the panel data of one identifiable object, found by ID in the user model inside the user
 * database read access provided by SystemDatabase.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminMiscServlet;
import com.calnolio.user.database.model.UserModelRoot;

import java.util.Map;

public class AdminMiscServletImpl extends AbstractPlainServlet implements AdminMiscServlet
{
    @Override
    public Map<String, Object> executeGetPanelData(final long identifiableID)
    {
        // The looked-up object is cast to PanelDataProvider, so an identifiable of another type
        // throws ClassCastException. The explicit type witness fixes the lambda's result as the
        // returned map.
        return SystemDatabase
                .<Map<String, Object>>executeReadAccessOnUserIMDB(
                        () -> ((PanelDataProvider) UserModelRoot.current()
                                .getIdentifiableManager()
                                .getIdentifiable(identifiableID))
                                .getPanelData());
    }
}
