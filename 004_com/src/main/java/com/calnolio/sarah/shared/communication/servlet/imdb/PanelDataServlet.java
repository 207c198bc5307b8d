package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Servlet(2046)
public interface PanelDataServlet extends PackagedResponseServlet {

	/**
	 * @param absoluteOid The OID of the model of interest
	 * @return Map with all panel data
	 */
	@Read
	@MethodKey(1528)
	public @NotNull Map<String,Object> readPanelData(long absoluteOid) throws ServerAccessException;
	
	/**
	 * @param absoluteOid The OID of the model of interest
	 * @param panelData the data from the panel
	 */
	@Update
	@MethodKey(1529)
	public void updateByPanelData(long absoluteOid, Map<String,Object> panelData)throws ServerAccessException;
	
	/**
	 * @param absoluteOid The OID of the model of interest
	 * @return Map with all atribute usages
	 */
	@Read
	@MethodKey(3415)
	public @NotNull Map<String,Object> readAllUsages(long absoluteOid) throws ServerAccessException;

	/**
	 * @param absoluteOid The OID of the model of interest
	 * @param panelData the data from the panel
	 * @param ignorePermissionCheck should be true, if you only have write permission for the panel data (e.g. dashboard-modifications) but not for model name changing
	 */
    @Update
    @MethodKey(2047)
    public void updateByPanelDataIncludingIdentifiableName(long absoluteOid, Map<String,Object> panelData, boolean ignorePermissionCheck)throws ServerAccessException;
}
