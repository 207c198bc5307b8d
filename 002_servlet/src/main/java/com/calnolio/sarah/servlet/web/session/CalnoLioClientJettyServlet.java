package com.calnolio.sarah.servlet.web.session;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.ExcelAccessRequest;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.SarahResponse;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_lang.ErrorCodeOwner;
import ln.base_util.StringUtil;
import ln.base_util.TargetExceptionOwner;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the servlets for the rich clients. A request carries either a servlet call, which runs
 * in the session of the request, or only the login or logoff of a session; a file may follow it
 * (upload) or the response (download). A request with a
 * request ID that comes again, because the client did not get the response, gets the stored
 * response instead of running twice.
 */
public abstract class CalnoLioClientJettyServlet<E extends CalnoLioClientRequest> extends SessionJettyServlet<E> {

	public abstract String getStatus();

	@Override
	protected void authenticate(E request, HTTPExecutionContext context) throws LNAuthenticateException {
		checkServerBlockedAndThrowException();
		super.authenticate(request, context);
	}

	protected void checkServerBlockedAndThrowException() throws LNAuthenticateException {
		DurationPredictionManager.checkServerBlockedAndThrowException();
	}

	/**
	 * A client of another version than the server's is refused; a request without a version is
	 * let through.
	 */
	protected void checkAccessRequest(E request) throws LNAuthenticateException {
		String clientVersion = request.getClientVersion();
		String serverVersion = VersionService.getSoftwareVersion().toPersistent();
		if (!StringUtil.isEmpty(clientVersion) && !clientVersion.equals(serverVersion)) {
			throw LNAuthenticateException.createTechnicalError(UIText.textDE("Die Version des Clients (%1) passt nicht zur Version des Servers (%2)!")
					.param("%1", Text.safeValueOf(clientVersion))
					.param("%2", Text.safeValueOf(serverVersion))
					.build());
		}
	}

	@Override
	protected HTTPResponse doExecuteRequest(E request, HTTPExecutionContext context) {
		CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.instance().getSession(request.getSessionID());
		SarahResponse response;
		if (session == null) {
			response = new SarahResponse(new LNAuthenticateException(LNAuthenticateException.ErrorType.SESSION_NOT_FOUND), null, null);
		} else {
			// Only requests with an ID can be recognised when they come again.
			boolean identified = request.getRequestID() >= 0;
			response = identified ? session.handleNewRequest(request) : null;
			if (response == null) {
				response = executeClientRequest(session, request);
				if (identified) {
					session.handleCalculatedRequest(request, response);
				}
			}
			if (request.isLogoffRequest()) {
				session.destroy();
			}
		}
		// The session ID goes back in the response's content, where the client reads it; the answer has a token as the request had.
		response.setSessionID(request.getSessionID());
		response.setIgnoreToken(request.isIgnoreToken());
		return response.createHTTPResponse();
	}

	@Override
	protected HTTPResponse createAuthenticationExceptionResponse(@Nullable E request, LNAuthenticateException e) {
		SarahResponse response = new SarahResponse(e, e.getErrorCode(), null);
		response.setIgnoreToken(request != null && request.isIgnoreToken());
		return response.createHTTPResponse();
	}

	private static SarahResponse executeClientRequest(CalnoLioClientSession session, CalnoLioClientRequest request) {
		try {
			Object content = request.getObjectContent();
			SarahResponse response = new SarahResponse();
			// an uploaded file follows the request; it is kept under its key until a servlet call takes it
			if (request.getFileContainer() != null) {
				session.getUploadManager().upload(request.getFileContainer());
			}
			if (content instanceof AccessRequest) {
				Object result = session.executeRequest((AccessRequest) content);
				// a file to download follows the response
				if (result instanceof FileContainer) {
					response.setFileContainer((FileContainer) result);
				} else {
					response.setObjectContent(result);
				}
			} else if (content instanceof ExcelAccessRequest.ExcelServletArgumentProvider) {
				ExcelAccessRequest.ExcelServletArgumentProvider call = (ExcelAccessRequest.ExcelServletArgumentProvider) content;
				response.setObjectContent(session.executeRequest(new AccessRequest(AccessRequest.Type.SERVLET, call.getServletKey(),
						call.getMethodKey(), null, true, new Object[]{call.getArgument()})));
			}
			return response;
		} catch (Exception e) {
			// The innermost target exception supplies the error code and object, as for the Excel
			// add-in.
			Throwable throwable = e;
			while (throwable instanceof TargetExceptionOwner && ((TargetExceptionOwner) throwable).getTargetException() != null) {
				throwable = ((TargetExceptionOwner) throwable).getTargetException();
			}
			String errorCode = null;
			Object errorObject = null;
			if (throwable instanceof ErrorCodeOwner) {
				errorCode = ((ErrorCodeOwner) throwable).getErrorCode();
				errorObject = ((ErrorCodeOwner) throwable).getErrorObject();
			}
			return new SarahResponse(throwable, errorCode, errorObject);
		}
	}
}
