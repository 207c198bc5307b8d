package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.base_data.text.Name;

@Servlet(1522)
public interface DeviantYearServlet extends PackagedResponseServlet {

    /**
     * Create takes only the first month, name and mnemonic. The update below also takes a
     * description and the activated periodicities as bytes.
     */
    @Create
    @MethodKey(1523)
    void createDeviantYearConfig(int firstMonth, Name nameData, String mnemonic) throws ServerAccessException;

    /**
     * The id selects the existing config, and the activated periodicities arrive as a raw byte array.
     */
    @Update
    @MethodKey(1524)
    void updateDeviantYearConfig(long id, Name nameData, String mnemonic, String description, int firstMonthOfCalendarYear, byte[] activatedPeriodicities) throws ServerAccessException;
}
