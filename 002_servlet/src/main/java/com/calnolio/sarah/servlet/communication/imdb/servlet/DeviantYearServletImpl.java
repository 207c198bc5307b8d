/*
 * Creates and edits deviant year configurations, which are persistent objects with a first month
 * of the calendar year, a name and periodicity settings. Creation passes the first month, name and
 * periodicity string to the PersistentDeviantYearConfig constructor and keeps no reference to the
 * result. An update looks the object up by ID and applies every editable field in turn.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.time.PersistentDeviantYearConfig;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DeviantYearServlet;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class DeviantYearServletImpl extends AbstractIMDBServlet implements DeviantYearServlet {

    public void createDeviantYearConfig(int firstMonth, Name name, String periodicityString) throws ServerAccessException {
        new PersistentDeviantYearConfig(firstMonth, name, periodicityString);
    }

    public void updateDeviantYearConfig(long objectID, Name newName, String mnemonic, String description, int firstMonthOfCalendarYear, byte[] activatedPeriodicities) throws ServerAccessException {
        try {
            // If the ID is not found, ServerAccessException is thrown before any setter runs, so
            // the configuration stays unchanged.
            PersistentDeviantYearConfig persistentDeviantYearConfig = (PersistentDeviantYearConfig) IdentifiableManager.current().getIdentifiable(objectID);
            // The Name argument must also be a NameData, or the cast throws ClassCastException.
            persistentDeviantYearConfig.setName((NameData) newName);
            persistentDeviantYearConfig.setMnemonic(mnemonic);
            persistentDeviantYearConfig.setDescription(description);
            persistentDeviantYearConfig.setFirstMonthOfCalendarYear(firstMonthOfCalendarYear);
            // The byte array is passed to the setter as it was received, with no checks here.
            persistentDeviantYearConfig.setActivatedPeriodicities(activatedPeriodicities);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
