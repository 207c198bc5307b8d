package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;
import java.util.Map;

import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

@Servlet(363)
public interface TasksOfUsersModelPanelServlet extends PackagedResponseServlet{
	/***
	 *
	 * @param absoluteOid nodeOid of this model
	 * @return Map with all panel data
	 * @throws ServerAccessException
	 */
	@Read
	@MethodKey(333)
	Map<String, Object> readPanelData(long absoluteOid) throws ServerAccessException;

	/***
	 *
	 * @param absoluteOid nodeOid of this model
	 * @param nameData changed NameData
	 * @param symbol changed Symbol
	 * @param description changed Description
	 * @param filters changed filter oids of user tree
	 * @param userTreePanelData changed panel data of user tree
	 */
	@Update
    @MethodKey(2069)
    void updateTasksOfUsersModel(long absoluteOid, @NotNull NameData nameData, @NotNull Symbol symbol, MediaDocument description,
									 @NotNull List<OID> filters, Map<String, Object> userTreePanelData) throws ServerAccessException;
}
