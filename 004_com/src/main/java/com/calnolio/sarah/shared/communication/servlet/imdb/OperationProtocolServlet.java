package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

@Servlet(2152)
public interface OperationProtocolServlet extends PackagedResponseServlet {

	/**
	 * A Protokollmanager may send an operation protocol to an user in order to
	 * document the modifications, which have been made to the model. This
	 * method provides the returned protocol.
	 * 
	 * @return the operation protocol
	 */
	@Read
	@MethodKey(2153)
	public SimpleTableReport readOperationProtocol() throws ServerAccessException;

}
