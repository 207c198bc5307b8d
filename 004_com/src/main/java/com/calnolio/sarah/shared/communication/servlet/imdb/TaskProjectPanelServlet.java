package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

@Servlet(362)
public interface TaskProjectPanelServlet extends PackagedResponseServlet{
	/**
	 * @param absoluteOid OID of the panel container
	 * @return Map with all panel data
	 */
	@Read
	@MethodKey(332)
	public Map<String,Object> readPanelData(long absoluteOid) throws ServerAccessException;
	
	/**
	 * @param absoluteOid absoluteOid OID of the panel container
	 * @param copyNamePrefix copyNamePrefix of the copies
	 * @param withApportion whether the copies are created with apportion
     * @param taskNodeStatusCondition set status condition of copy
	 * @param copies number of copies
	 * @throws ServerAccessException
	 */
	@ExecuteWriting
	@MethodKey(1637)
	public void executeWritingCreateCopy(long absoluteOid, @NotNull Name copyNamePrefix, boolean withApportion, byte taskNodeStatusCondition, int copies) throws ServerAccessException;

	/***
	 * @param absoluteOid parent model oid
	 * @param name model name
	 */
	@Create
	@MethodKey(1638)
	void createTaskProjectModel(long absoluteOid, @NotNull Name name) throws ServerAccessException;

	/***
	 * @param absoluteOid parent model oid
	 * @param name model name
	 */
	@Create
	@MethodKey(1639)
	void createTasksOfUsersModel(long absoluteOid, Name name) throws ServerAccessException;
}
