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
     * Create takes only the year, name and Excel file key. The update below also takes a project
     * name and currencies as bytes.
     */
    @Create
    @MethodKey(1523)
    void createDeviantYearConfig(int year, Name nameData, String fileKeyOfExcel) throws ServerAccessException;

    /**
     * The id selects the existing config, and currencies arrive as a raw byte array.
     */
    @Update
    @MethodKey(1524)
    void updateDeviantYearConfig(long id, Name nameData, String fileKeyOfExcel, String projectName, int year, byte[] currencies) throws ServerAccessException;
}
