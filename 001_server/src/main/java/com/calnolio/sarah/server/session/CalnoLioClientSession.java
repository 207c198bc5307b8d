package com.calnolio.sarah.server.session;

import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.server.file.io.DownloadManager;
import com.calnolio.sarah.server.file.io.UploadManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatusListener;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.SarahResponse;

import java.util.UUID;

import ln.base_data.Data;
import ln.imdb.TimeoutException;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

/**
 * A client session that is also notified of general and per-request status changes, as a Session,
 * StatusListener and RequestStatusListener.
 */
public interface CalnoLioClientSession extends Session, StatusListener, RequestStatusListener {

	/**
	 * @return the handler for session-internal request data creation and for
	 * 		keeping track of state-full objects
	 */
	CalnoLioClientSessionHandler getSessionHandler();

	/**
	 * @return the service offering access to the temporary downloads.
	 */
	DownloadManager getDownloadManager();

	/**
	 * @return the service offering access to the temporary uploads.
	 */
	UploadManager getUploadManager();

	/**
	 * Checks whether the {@link DataModelGenerator data model generator} of the given class is present.
	 *
	 * @param id the class of the generator.
	 * @return {@code true} if a generator of this class is currently present, {@code false} if not.
	 */
	<T extends DataModelGenerator> boolean isDataModelGeneratorPresent(Class<T> id);

	<T extends DataModelGenerator> ImdbAccessDataModelGenerator getDataModelGenerator(Class<T> generatorClass);

	/**
	 * Destroys the data model described by the given parameter.
	 *
	 * @param dataModelGeneratorParameter the parameter of the data model to destroy.
	 */
	void destroyDataModel(DataModelGeneratorParameter dataModelGeneratorParameter);

	/**
	 * Notifies the client that an event occurred.
	 *
	 * @param event the event.
	 */
	void notifyClient(ClientNotificationEvent event);
	/**
	 * Passes a notification to the client of this session.
	 *
	 * @param data the notification.
	 */
	void notifyClient(@NotNull Data data);
	/**
	 * Signals the client to fetch new session data.
	 *
	 */
	void notifySessionData();
	/**
	 * Notifies the client about a forced logout.
	 *
	 * @param timeoutMS the timeout in milliseconds.
	 */
	void notifyForcedLogout(long timeoutMS);
	

	/**
	 * Executes the given request.
	 *
	 * @param request the AccessRequest to execute
	 * @return the result from the executed request.
	 * @throws ln.imdb.TimeoutException
	 * @throws ServerAccessException
	 */
	Object executeRequest(@NotNull AccessRequest request) throws ServerAccessException, TimeoutException;
	
	/**
	 * Aborts the servlet request with the given id and passes the cancel cause on to it.
	 */
	void abortServletRequest(UUID requestID, TransactionCancelCause abortCause);
	
	/**
	 * Gives the request with the given id a new automatic abort time, autoAbortTimeS, taking the
	 * place of the earlier one.
	 */
	void resetAutoAbortTime(UUID requestID, int autoAbortTimeS);
	
	/**
	 * Returns the servlet registered under servletID for this session.
	 */
	ServerServlet getServlet(int servletID);
	
	/**
	 * Handles a request newly received from the client and returns the response for it.
	 */
	SarahResponse handleNewRequest(CalnoLioClientRequest clientRequest);
	
	/**
	 * Hands over the response that was calculated for a client request, so it can be kept for that
	 * request.
	 */
	void handleCalculatedRequest(CalnoLioClientRequest clientRequest, SarahResponse response);

}
